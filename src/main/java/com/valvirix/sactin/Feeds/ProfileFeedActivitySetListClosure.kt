/*
 * Drives paging and video autoplay for a profile feed list. As a scroll listener, it reads the
 * loading and last-page flags from the activity, and when more items are needed it advances the
 * activity's page counter and fetches the feed again. On each scroll-state change it picks one
 * visible row and makes that row's player the shared current player.
 */
package com.valvirix.sactin.Feeds

import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.PaginationScrollListener

import java.util.concurrent.atomic.AtomicReference

class ProfileFeedActivitySetListClosure(
    private val activity: ProfileFeedActivity,
    private val layoutManagerRef: AtomicReference<LinearLayoutManager?>,
    manager: LinearLayoutManager
) : PaginationScrollListener(manager) {
    override fun isLoading(): Boolean = activity.isLoading
    override fun isLastPage(): Boolean = activity.isLastPage
    /**
     * isLoading is set to true before the fetch starts, so isLoading() reports true while the
     * request runs. current_page is incremented before getMyFeeds is called.
     */
    override fun loadMoreItems() {
        activity.isLoading = true
        activity.current_page++
        activity.getMyFeeds()
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)

        val firstVisible = layoutManagerRef.get()!!
            .findFirstVisibleItemPosition()
        val lastVisible = layoutManagerRef.get()!!
            .findLastVisibleItemPosition()

        // Play the middle visible item, or the last one once the list is scrolled to the end
        val middle = if (
            lastVisible == activity.adapter!!.itemCount - 1 &&
            !recyclerView.canScrollVertically(1)
        ) {
            lastVisible
        } else {
            // For example, first 3 and last 6 give 3 + 3/2 = 4, because integer division rounds
            // down.
            firstVisible + (lastVisible - firstVisible) / 2
        }

        Log.d("oooo", "first:$firstVisible")
        Log.d("oooo", "last:$lastVisible")
        Log.d("oooo", "middle:$middle")

        // This returns null when no laid-out holder exists at that position, and then the current
        // player is left unchanged.
        val holder = recyclerView.findViewHolderForLayoutPosition(middle)
        if (holder != null) {
            Log.d("oooo", "holder not null")

            // The earlier player is paused before the shared reference is replaced, so it is not
            // left running once the reference moves on. If the row has no player_view or player,
            // previous_player becomes null.
            FeedsFragment.previous_player?.playWhenReady = false
            FeedsFragment.previous_player =
                (holder as FeedsAdapter.ViewHolder).player_view?.player

            if (FeedsAdapter.autoplay) {
                FeedsFragment.previous_player?.playWhenReady = true
                holder.player_view?.hideController()
            }
        }
    }
}
