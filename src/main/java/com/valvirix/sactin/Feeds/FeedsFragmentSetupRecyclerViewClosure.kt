/*
 * Drives a paged feed list and its video autoplay from scroll events on FeedsFragment's
 * RecyclerView. The pagination hooks read and update the fragment's isLoading, isLastPage and
 * current_page, then call getFeeds for the next page. On each scroll state change it picks one
 * visible row, pauses the player stored in FeedsFragment.previous_player, makes that row's player
 * the new one and starts it when FeedsAdapter.autoplay is set.
 */
package com.valvirix.sactin.Feeds

import android.util.Log

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Common.PaginationScrollListener

import java.util.concurrent.atomic.AtomicReference

class FeedsFragmentSetupRecyclerViewClosure(
    val fragment: FeedsFragment,
    val layoutManagerRef: AtomicReference<LinearLayoutManager?>,
    layoutManager: LinearLayoutManager
) : PaginationScrollListener(layoutManager) {
    override fun isLastPage(): Boolean {
        return fragment.isLastPage
    }
    override fun isLoading(): Boolean {
        return  fragment.isLoading
    }
    override fun loadMoreItems() {
        // Set before the request so that isLoading() reports true while the next page is fetched.
        fragment.isLoading = true
        //Increment page index to load the next one
        fragment.current_page += 1
        fragment.getFeeds()
    }
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
        // layoutManagerRef must hold a manager by the first scroll event, otherwise !! throws.
        val firstVisibleItemPosition = layoutManagerRef.get()!!.findFirstVisibleItemPosition()
        val lastVisibleItemPosition = layoutManagerRef.get()!!.findLastVisibleItemPosition()
        // At the very bottom the last item is the one to play, otherwise the middle one
        var position=  if(lastVisibleItemPosition == fragment.adapter!!.itemCount - 1 && !recyclerView.canScrollVertically(1)){
            lastVisibleItemPosition
        }else{
            firstVisibleItemPosition + ((lastVisibleItemPosition - firstVisibleItemPosition)/2)
        }
        Log.d("oooo","first:"+firstVisibleItemPosition)
        Log.d("oooo","last:"+lastVisibleItemPosition)
        Log.d("oooo","middle:"+position)
        // This is null when the chosen row is not laid out, and then the current player keeps its
        // state.
        val holder = recyclerView.findViewHolderForLayoutPosition(position)
        if (holder != null) {
            Log.d("oooo" , "holder not null")
            // The previously tracked player is paused first, so with autoplay off the new row's
            // player is tracked but stays paused.
            FeedsFragment.previous_player?.playWhenReady=false
            // The cast assumes every holder in this list is a FeedsAdapter.ViewHolder.
            val holder_feed : FeedsAdapter.ViewHolder =  holder as FeedsAdapter.ViewHolder
            FeedsFragment.previous_player = holder_feed.player_view?.player
            if(FeedsAdapter.autoplay){
                FeedsFragment.previous_player?.playWhenReady=true
                holder_feed.player_view?.hideController()
            }
        }



    }
}
