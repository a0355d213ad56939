/*
 * Shows the school's feed in pages, with pull-to-refresh, likes, image popups, video playback and
 * deleting one's own posts. getFeeds fetches the page in current_page and appends it to the
 * adapter. The reply sets current_page, isLastPage and the adapter's loading row. isLoading is
 * true while a request is out. The scroll listener is handed this fragment and its layout manager.
 * All instances share one previous_player, which is paused when any feed fragment pauses. Likes
 * and deletes use done(), which runs their change only after the server accepts it.
 */
package com.valvirix.sactin.Feeds

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import com.valvirix.sactin.School.PhotoFullPopupWindow
import com.google.android.exoplayer2.Player

import es.dmoral.toasty.Toasty

import java.util.concurrent.atomic.AtomicReference

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The school's feed: the published posts page by page; one's own can be deleted. */
class FeedsFragment : Fragment() {
    /**
     * Set once the page the server reports has reached its last_page, and cleared on refresh.
     */
    var isLastPage = false
    var isLoading = false
    /**
     * Reset to 1 on refresh, and overwritten with the page number the server reports in each
     * reply.
     */
    var current_page = 1
    var adapter: FeedsAdapter? = null
    /**
     * The list handed to the adapter; deletes look up a post's index in it.
     */
    private val feeds = ArrayList<FeedsModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_feeds, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.buttonFeedsRetry).setOnClickListener { getFeeds() }
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshFeeds).setOnRefreshListener {
            // The adapter is cleared and paging reset before getFeeds, so the refresh starts again
            // from page 1 with no stale rows.
            adapter?.clearData()
            isLastPage = false
            current_page = 1
            getFeeds()
        }
        // The manager is passed to the scroll listener both wrapped in the reference and as its
        // current value.
        val layoutManager = AtomicReference<LinearLayoutManager?>(LinearLayoutManager(requireContext()))
        adapter = FeedsAdapter(feeds, object : FeedsAdapter.OnListClickListener {
            override fun onApproveClicked(item: FeedsModel, position: Int) {}
            override fun onVideoClicked(item: FeedsModel) = play(item)
            override fun onOptionClick(item: FeedsModel, imageViewOptions: ImageView, pos: Int) {}
            override fun onImageClicked(item: FeedsModel, imageView: ImageView) {
                // The full-size image URL is FEED_BUCKET_URL followed by the post's image_path.
                PhotoFullPopupWindow(activity, R.layout.popup_photo_full, imageView, APIClient.FEED_BUCKET_URL + item.image_path, null, null)
            }
            override fun onDeleteClicked(item: FeedsModel) = showDeleteConfirmDialog(item)
            override fun onLikeClicked(item: FeedsModel, pos: Int) = like(item)
            override fun onCommentClicked(item: FeedsModel, position: Int) {}
            override fun onListClick(item: FeedsModel) {}
        }, false, false)
        view.findViewById<RecyclerView>(R.id.recyclerViewFeeds).also {
            it.layoutManager = layoutManager.get()
            it.adapter = adapter
            it.addOnScrollListener(FeedsFragmentSetupRecyclerViewClosure(this, layoutManager, layoutManager.get()!!))
        }
        getFeeds()
    }

    override fun onPause() {
        super.onPause()
        // Stops playback of the shared player without releasing it.
        previous_player?.playWhenReady = false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Sets the adapter's should_release_player flag and then rebinds every row after the view
        // is gone.
        adapter?.should_release_player = true
        adapter?.notifyDataSetChanged()
    }

    /**
     * Builds a new service from APIClient on each call; the `!!` throws when there is no instance.
     */
    private fun api() = APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java)

    fun getFeeds() {
        isLoading = true
        val root = view ?: return
        root.findViewById<View>(R.id.layoutFeedsNoNetwork).visibility = View.GONE
        api().getFeeds(current_page).enqueue(object : Callback<APIInterface.Model.GetFeedResult> {
            override fun onResponse(call: Call<APIInterface.Model.GetFeedResult>, response: Response<APIInterface.Model.GetFeedResult>) {
                isLoading = false
                root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshFeeds).isRefreshing = false
                // A missing body ends the load, with the spinner stopped, but leaves the page
                // state and the rows as they were.
                val page = response.body()?.data ?: return
                current_page = page.current_page
                // E.g. current_page 3 and last_page 3 make isLastPage true, so the adapter's
                // loading row is turned off.
                isLastPage = current_page >= page.last_page
                adapter?.hasLoading = !isLastPage
                adapter?.addData(page.data)
                // The "no feeds" text shows only when the adapter still has no posts after this
                // page is added.
                root.findViewById<View>(R.id.textViewNoFeeds).visibility = if (adapter?.getCount() == 0) View.VISIBLE else View.GONE
            }

            override fun onFailure(call: Call<APIInterface.Model.GetFeedResult>, t: Throwable) {
                isLoading = false
                root.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshFeeds).isRefreshing = false
                // Shows the retry layout; its button calls getFeeds again with the same
                // current_page.
                root.findViewById<View>(R.id.layoutFeedsNoNetwork).visibility = View.VISIBLE
            }
        })
    }

    /** Saves the like the row has just shown (FeedsAdapter turns like_status over before it asks). */
    private fun like(item: FeedsModel) {
        // A null like_status is sent as 0.
        api().updateFeedLike(item.like_status ?: 0, item.user_id, item.student_id, item.id).enqueue(done {
            // Changed only after the server accepts: a like_status of 1 adds one to the count, and
            // anything else takes one away.
            item.feed_like_count += if (item.like_status == 1) 1 else -1
        })
    }

    private fun play(item: FeedsModel) {
        // A live post plays a stream named by live_stream plus ".m3u8". It uses HLS_URL while
        // live_status is 1 and BUCKET_VIDEO_BASE_URL otherwise. Other posts play FEED_BUCKET_URL +
        // video_path. Only non-live videos are played with "usecache" on.
        val live = item.source_type == FeedType.TYPE_LIVE
        val url = if (!live) APIClient.FEED_BUCKET_URL + item.video_path
            else (if (item.live_status == 1) APIClient.HLS_URL else APIClient.BUCKET_VIDEO_BASE_URL) + item.live_stream + ".m3u8"
        startActivity(Intent(activity, FullScreenPlayerActivity::class.java).putExtra("video_url", url).putExtra("usecache", !live))
    }

    fun showDeleteConfirmDialog(item: FeedsModel) {
        AlertDialog.Builder(activity)
            .setMessage("Are sure to delete ? ")
            .setPositiveButton(android.R.string.yes) { _, _ ->
                api().deletefeed(item.id).enqueue(done {
                    Toasty.success(requireContext(), "Delete Successful", Toasty.LENGTH_SHORT, true).show()
                    // The row is removed at the post's index in the feeds list.
                    adapter?.removeFeed(feeds.indexOf(item))
                })
            }
            .setNegativeButton(android.R.string.cancel, FeedsFragmentShowDeleteConfirmDialogClosure2)
            .show()
    }

    /** A callback that runs [success] when the server took the change, and says so when it did not. */
    private fun <T> done(success: () -> Unit) = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            // isSuccessful means an HTTP 2xx status; other statuses show "Failed !" and leave the
            // data as it was.
            if (response.isSuccessful) success()
            else Toasty.error(requireContext(), "Failed !", Toasty.LENGTH_SHORT, true).show()
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            // Reached when no response came back at all.
            Toasty.error(requireContext(), R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
        }
    }

    object FeedType {
        /**
         * The source_type value that marks a post as a live stream.
         */
        const val TYPE_LIVE = 3
    }

    companion object {
        /**
         * Kept in the companion, so it is one player shared by every FeedsFragment.
         */
        var previous_player: Player? = null
    }
}
