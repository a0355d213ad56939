/*
 * Shows a paged list of feed posts for review. Pages are loaded from the feeds API into a
 * FeedsAdapter, and the reviewer can toggle a post's publish status, like posts, view images full
 * size and open videos in a full-screen player. onCreate wires the listeners and builds the list
 * through setList, and the first onResume makes the first getFeeds call. Later pages come from the
 * scroll listener, which bumps current_page and calls getFeeds again, so current_page, isLastPage
 * and isLoading are shared by the refresh handler, the scroll listener and the network callbacks.
 * Video playback follows the scroll position through the static previous_player, which onPause
 * pauses.
 */
package com.valvirix.sactin.Feeds

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.PopupWindow
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.valvirix.sactin.School.PhotoFullPopupWindow
import com.valvirix.sactin.Student.StudentModel
import com.google.android.exoplayer2.Player

import es.dmoral.toasty.Toasty

import java.util.ArrayList

import kotlinx.android.synthetic.main.fragment_feeds_review.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/**
 * Retrofit's enqueue delivers callbacks on the Android main thread, so the paging fields and views
 * here are only touched from that thread.
 */
class PostReviewActivity : AppCompatActivity() {

    /**
     * The adapter is built over this list in setList; getFeeds later points this field at each
     * newly returned page before passing that page to addData.
     */
    private var mValues: ArrayList<FeedsModel> = ArrayList()

    private var listener: FeedsAdapter.OnListClickListener? = null
    private var childrenList = ArrayList<StudentModel>()
    var selected_student: StudentModel? = null

    /**
     * Filled from the response and compared against the size of the returned page to decide
     * whether that page was the last one.
     */
    var page_count: Int = 0

    private var popupWindow: PopupWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.fragment_feeds_review)

        setSupportActionBar(toolbarLayout)

        // All setup, including setList, runs only when SharedPrefManager holds a user; otherwise
        // adapter stays null and every adapter?. call in this class does nothing.
        if (SharedPrefManager.getInstance(this).user != null) {

            toolbarLayout.setNavigationOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    onBackPressed()
                }
            })

            buttonRetry.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    getFeeds()
                }
            })

            swipeRefreshLayout.setOnRefreshListener(object :
                SwipeRefreshLayout.OnRefreshListener {
                // Resets paging so the getFeeds call below fetches page 1 and shows the refresh
                // spinner again.
                override fun onRefresh() {
                    adapter?.clearData()
                    isLastPage = false
                    isLoading = false
                    current_page = 1
                    getFeeds()
                }
            })


            // On first creation adapter is still null, so clearData does nothing here; only the
            // paging reset takes effect, and the first request is left to onResume.
            adapter?.clearData()
            isLastPage = false
            isLoading = false
            current_page = 1

            setList()
        }
    }


    /**
     * Guards onResume so that only the first resume fetches data; later resumes rebind the
     * existing rows.
     */
    private var _hasLoadedOnce = false // your first-load boolean

    override fun onResume() {
        super.onResume()

        if (!_hasLoadedOnce) {

            _hasLoadedOnce = true
            getFeeds()
        } else {

            // Undoes the flag set in onPause and rebinds every row through notifyDataSetChanged,
            // so the adapter sees should_release_player false when it binds again.
            adapter?.should_release_player = false
            adapter?.notifyDataSetChanged()

        }


        Log.d("ooooo", "onresume")
    }


    override fun onPause() {
        super.onPause()
        Log.d("ooooo", "onpause")
        // Pauses the static player chosen by the scroll listener, then sets should_release_player
        // true and rebinds every row so the adapter binds with that flag.
        previous_player?.playWhenReady = false
        adapter?.should_release_player = true
        adapter?.notifyDataSetChanged()
    }


    private fun setList() {
        // This same vertical manager is used by the pagination listener and by the middle-row
        // calculation below.
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerViewReview.layoutManager = layoutManager

        val clickListener = object : FeedsAdapter.OnListClickListener {
            override fun onListClick(item: FeedsModel) {
            }

            override fun onOptionClick(item: FeedsModel, imageView: ImageView, pos: Int) {
                TODO("Not yet implemented")
            }

            override fun onImageClicked(item: FeedsModel, imageView: ImageView) {
                // The full image URL is FEED_BUCKET_URL plus image_path; a null image_path makes
                // the !! throw.
                PhotoFullPopupWindow(
                    this@PostReviewActivity, R.layout.popup_photo_full, imageView,
                    APIClient.FEED_BUCKET_URL + item.image_path!!, null, null
                )
            }

            override fun onCommentClicked(item: FeedsModel, position: Int) {

            }

            override fun onLikeClicked(item: FeedsModel, pos: Int) {

                updateFeedLike(item, pos)

            }

            // Toggles the item's publish status on the server; see updateStatus.
            override fun onApproveClicked(item: FeedsModel, position: Int) {
                updateStatus(item, position)
            }

            override fun onVideoClicked(item: FeedsModel) {


                val intent = Intent(this@PostReviewActivity, FullScreenPlayerActivity::class.java)

                val video_url: String
                // Live items get usecache false and regular videos from the feed bucket get
                // usecache true; both the URL and this flag are passed to FullScreenPlayerActivity
                // as extras.
                if (item.source_type == FeedsFragment.FeedType.TYPE_LIVE) {
                    // a running stream is served from the HLS server, an ended one from the video bucket
                    video_url = if (item.live_status == 1) {
                        APIClient.HLS_URL + item.live_stream + ".m3u8"
                    } else {
                        APIClient.BUCKET_VIDEO_BASE_URL + item.live_stream + ".m3u8"
                    }
                    intent.putExtra("usecache", false)
                } else {
                    video_url = APIClient.FEED_BUCKET_URL + item.video_path
                    intent.putExtra("usecache", true)
                }


                intent.putExtra("video_url", video_url)

                startActivity(intent)
                // Passing 0, 0 starts the player activity with no transition animation.
                overridePendingTransition(0, 0)
            }

            override fun onDeleteClicked(item: FeedsModel) {
                TODO("Not yet implemented")
            }

        }

        // The adapter starts on the empty mValues list, and each loaded page is appended through
        // addData.
        adapter = FeedsAdapter(mValues, clickListener, true, false)
        recyclerViewReview.adapter = adapter


        recyclerViewReview.addOnScrollListener(object : PaginationScrollListener(layoutManager) {

            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }

            // Marks loading before bumping the page so the listener does not request again while
            // this request runs; the response callback clears isLoading.
            override fun loadMoreItems() {
                isLoading = true
                current_page += 1
                getFeeds()
            }

            // Picks one row to play each time the scroll state changes. For example, with rows 4
            // to 8 visible the middle is (8 - 4) / 2 + 4 = 6. If row 8 is the adapter's last item
            // and the list cannot scroll further down, row 8 is played instead.
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)

                val firstVisibleProductPosition = layoutManager.findFirstVisibleItemPosition()
                val lastVisibleProductPosition = layoutManager.findLastVisibleItemPosition()
                // play the item in the middle of the screen, or the last one once the list end is reached
                val middle_position =
                    if (lastVisibleProductPosition == (adapter!!.itemCount - 1) && !recyclerView.canScrollVertically(
                            1
                        )
                    ) {
                        lastVisibleProductPosition
                    } else
                        ((lastVisibleProductPosition - firstVisibleProductPosition) / 2) + firstVisibleProductPosition
                Log.d("oooo", "first:" + firstVisibleProductPosition.toString())
                Log.d("oooo", "last:" + lastVisibleProductPosition.toString())
                Log.d("oooo", "middle:" + middle_position.toString())

                // A null holder means no view is bound at that position, so the current player
                // keeps its state.
                val viewholder = recyclerView.findViewHolderForLayoutPosition(middle_position)
                if (viewholder != null) {
                    Log.d("oooo", "holder not null")
                    // The player chosen earlier is paused before a new one is picked. The new one
                    // only starts when FeedsAdapter.autoplay is set, and its controller is then
                    // hidden.
                    previous_player?.playWhenReady = false
                    // The cast assumes every holder in this list is a FeedsAdapter.ViewHolder; any
                    // other holder type throws ClassCastException.
                    val holder = viewholder as FeedsAdapter.ViewHolder
                    previous_player = holder.player_view?.player
                    if (FeedsAdapter.autoplay) {
                        previous_player?.playWhenReady = true
                        holder.player_view?.hideController()
                    }
                }


            }

        })

    }


    /**
     * current_page starts at 1 and is overwritten by the page number the server returns.
     */
    var current_page: Int = 1
    var isLastPage = false
    var isLoading = false
    var last_page: Int = 0


    /**
     * Requests current_page from getAllFeeds and appends the result. The refresh spinner is shown
     * and hidden only for page 1; later pages rely on the adapter state set through setHasLoading.
     */
    fun getFeeds() {
        isLoading = true
        if (current_page == 1) swipeRefreshLayout.isRefreshing = true
        textViewNoData.visibility = View.GONE
        layout_no_network.visibility = View.GONE


        val student_id: Int? = if (selected_student != null) {
            selected_student!!.id
        } else
            null


        APIClient.getInstance()!!.getClient(this@PostReviewActivity).create(APIInterface::class.java)
            .getAllFeeds(current_page).enqueue(object : Callback<APIInterface.Model.GetFeedResult> {
                override fun onResponse(
                    call: Call<APIInterface.Model.GetFeedResult>,
                    response: Response<APIInterface.Model.GetFeedResult>
                ) {

                    if (this@PostReviewActivity != null) {
                        if (current_page == 1) {
                            swipeRefreshLayout?.isRefreshing = false
                        }

                        isLoading = false

                        // On HTTP success the body and its data must be non-null, or the !! calls
                        // throw; a body with success false changes nothing on screen.
                        if (response.isSuccessful) {
                            if (response.body()!!.success) {
                                mValues = response.body()!!.data!!.data
                                page_count = response.body()!!.data!!.page_count
                                current_page = response.body()!!.data!!.current_page
                                last_page = response.body()!!.data!!.last_page

                                // A page counts as the last one when the server says it is the
                                // final page or when it holds fewer items than page_count. With
                                // page_count 10, a page of 7 items ends paging even if last_page
                                // is higher.
                                if (current_page == last_page || mValues.size < page_count) {
                                    isLastPage = true
                                    adapter?.setHasLoading(false)

                                } else {

                                    // Tells the adapter that more pages follow.
                                    adapter?.setHasLoading(true)

                                }

                                adapter?.addData(mValues)

                                if (adapter?.getCount() == 0) {
                                    isLastPage
                                }
                            }

                        } else {
                            // A non-2xx response shows the no-data text and leaves the loaded rows
                            // in place.
                            textViewNoData?.visibility = View.VISIBLE
                        }
                    }


                }


                // A network failure hides the spinner for any page, not just page 1, and shows the
                // no-network layout, whose retry button calls getFeeds again.
                override fun onFailure(call: Call<APIInterface.Model.GetFeedResult>, t: Throwable) {

                    Log.d("fffffft", t.toString())
                    if (this@PostReviewActivity != null) {
                        swipeRefreshLayout.isRefreshing = false
                        layout_no_network.visibility = View.VISIBLE
                        call.cancel()

                    }
                }

            })
    }


    /**
     * Sends the item's like state with its user, student and feed ids: a like_status of 1 is sent
     * as 1 and any other value as 0. On HTTP success, status 1 sets like_status to 1 and adds one
     * to feed_like_count; status 0 sets it to 0 and subtracts one. The row is not rebound here.
     */
    private fun updateFeedLike(item: FeedsModel, pos: Int) {

        val status: Int = if (item.like_status == 1) {
            1
        } else {
            0
        }

        APIClient.getInstance()!!.getClient(this@PostReviewActivity).create(APIInterface::class.java)
            .updateFeedLike(status, item.user_id, item.student_id, item.id)
            .enqueue(object : Callback<APIInterface.Model.UpdateFeedLike> {
                override fun onResponse(
                    call: Call<APIInterface.Model.UpdateFeedLike>,
                    response: Response<APIInterface.Model.UpdateFeedLike>
                ) {

                    if (response.isSuccessful) {
                        if (status == 1) {
                            item.like_status = 1
                            item.feed_like_count += 1

                        } else {
                            item.like_status = 0
                            item.feed_like_count -= 1
                        }
                    }

                }


                // A failed like request uses the same display as a failed feed load: spinner off
                // and no-network layout shown.
                override fun onFailure(call: Call<APIInterface.Model.UpdateFeedLike>, t: Throwable) {
                    Log.d("fffffft", t.toString())
                    if (this@PostReviewActivity != null) {
                        swipeRefreshLayout.isRefreshing = false
                        layout_no_network.visibility = View.VISIBLE
                        call.cancel()

                    }
                }
            })

    }


    /**
     * Flips the publish status: 0 is sent as 1 and any other value as 0. The item is updated and
     * its row at pos rebound only after an HTTP success; an error response shows a toast and
     * leaves the item unchanged.
     */
    private fun updateStatus(item: FeedsModel, pos: Int) {

        val status: Int = if (item.publish_status == 0) {
            1
        } else {
            0
        }
        APIClient.getInstance()!!.getClient(this@PostReviewActivity).create(APIInterface::class.java)
            .updateStatus(item.id, status)
            .enqueue(object : Callback<APIInterface.Model.UpdateStatus> {
                override fun onResponse(
                    call: Call<APIInterface.Model.UpdateStatus>,
                    response: Response<APIInterface.Model.UpdateStatus>
                ) {

                    if (response.isSuccessful) {
                        if (status == 1) {
                            item.publish_status = 1
                        } else {
                            item.publish_status = 0
                        }
                        adapter?.notifyItemChanged(pos)
                    } else {
                        Toasty.error(
                            this@PostReviewActivity,
                            "Failed to Update !",
                            Toast.LENGTH_SHORT,
                            true
                        )
                            .show()
                    }
                }


                // A network failure hides progressBar and shows the no-network toast; the item
                // keeps its old publish_status.
                override fun onFailure(call: Call<APIInterface.Model.UpdateStatus>, t: Throwable) {

                    progressBar?.visibility = View.GONE
                    Toasty.error(
                        this@PostReviewActivity,
                        R.string.no_network_message,
                        Toast.LENGTH_SHORT,
                        true
                    ).show()
                }
            })

    }

    /**
     * previous_player is static, so every instance of this activity shares it, and it outlives the
     * activity until it is replaced.
     */
    companion object {
        var previous_player: Player? = null
    }


    /**
     * Created in setList; it stays null when onCreate skips setup, which the adapter?. calls allow
     * for.
     */
    var adapter: FeedsAdapter? = null
}
