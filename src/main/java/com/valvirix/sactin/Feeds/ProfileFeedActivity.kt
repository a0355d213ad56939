/*
 * Shows the signed-in user's own feed posts in a paged, pull-to-refresh list under a collapsing
 * header that carries the user's name and photo. onCreate wires the retry, back and refresh
 * controls, resets the paging fields and builds the adapter through setList. The first onResume
 * fetches page one through getMyFeeds; later resumes and every onPause only flip the adapter's
 * should_release_player flag and rebind the rows. getMyFeeds and the scroll listener share the
 * public paging fields (isLoading, isLastPage, current_page, last_page), and each response is
 * appended to the adapter. Row actions open a full-screen player, a photo popup, an edit/delete
 * menu or a like request.
 */
package com.valvirix.sactin.Feeds

import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.PopupWindow
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.valvirix.sactin.School.PhotoFullPopupWindow
import com.valvirix.sactin.Student.StudentModel
import com.google.android.exoplayer2.Player

import es.dmoral.toasty.Toasty

import java.util.ArrayList
import java.util.concurrent.atomic.AtomicReference

import kotlinx.android.synthetic.main.activity_feeds_profile.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ProfileFeedActivity : AppCompatActivity() {
    /**
     * Set on the first onResume so that only the first resume triggers the initial fetch.
     */
    private var _hasLoadedOnce: Boolean = false
    /**
     * Holds only the page from the latest response and is replaced on each one; the adapter keeps
     * the accumulated list.
     */
    private var mValues = ArrayList<FeedsModel>()
    var isLoading: Boolean = false
    var isLastPage: Boolean = false
    /**
     * Starts at 1 and is overwritten with the page number the server reports, not incremented in
     * this class.
     */
    var current_page = 1
    var page_count = 0
    var last_page = 0
    private var listener: FeedsAdapter.OnListClickListener? = null
    var adapter: FeedsAdapter? = null
    var selected_student: StudentModel? = null

    private var popupWindow: PopupWindow? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feeds_profile)

        setSupportActionBar(toolbarLayout)

        // With no stored user, none of the listeners, the list or the header below are set up.
        val user = SharedPrefManager.getInstance(this@ProfileFeedActivity).user

        if (user != null) {

            // Retry refetches whatever current_page holds; it does not reset paging.
            buttonRetry.setOnClickListener(object : View.OnClickListener{
                override fun onClick(p0: View?) {
                    getMyFeeds()
                }

            })

            toolbarLayout.setNavigationOnClickListener(object : View.OnClickListener{
                override fun onClick(v: View) {
                    onBackPressed()
                }
            })



            // The adapter is cleared and paging reset before fetching, so the new page one is not
            // appended after the old rows.
            swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener{
                override fun onRefresh() {
                    adapter?.clearData()
                    isLastPage = false
                    isLoading = false
                    current_page = 1
                    getMyFeeds()

                }
            });





            // Puts paging back at page one before setList creates the adapter.
            adapter?.clearData()
            isLastPage = false
            isLoading = false
            current_page = 1

            setList()

                collapsing_toolbar_layout?.apply {
                    // user.name!! throws if the stored user has no name.
                    title = SMSUtils.CapitaliseFirst(user.name!!)
                }

                imageViewProfile?.apply {

                    // The photo URL is BASE_URL joined with the user's relative photo path, and
                    // empty_profile shows until it loads.
                    Glide.with(this@ProfileFeedActivity)
                            .load(APIClient.BASE_URL + user.photo)
                            .apply(RequestOptions().placeholder(R.drawable.empty_profile))
                            .into(this)
                }


        }


    }

    override fun onResume() {
        super.onResume()

        // Later resumes, such as returning from the player or the edit screen, do not refetch.
        // They clear the release flag and rebind every row instead.
        if (!_hasLoadedOnce) {
            _hasLoadedOnce = true

            getMyFeeds()


        }else {

            adapter?.should_release_player = false
            adapter?.notifyDataSetChanged()
        }

        Log.d("ooooo", "onresume")
    }

    override fun onPause() {
        super.onPause()

        Log.d("ooooo", "onpause")

        // Pauses the player that FeedsFragment shares, then raises the release flag and rebinds so
        // the adapter sees it on the next bind.
        FeedsFragment.previous_player?.playWhenReady = false


        adapter?.should_release_player = true
        adapter?.notifyDataSetChanged()
    }

    private fun setList(){
        // The layout manager is wrapped in an AtomicReference so that both the reference and the
        // instance can be handed to the scroll listener.
        val layoutManager = AtomicReference<LinearLayoutManager?>(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        val mLayoutManager = layoutManager.get()
        recyclerViewReview.layoutManager = mLayoutManager

        val listener = object : FeedsAdapter.OnListClickListener {

            override fun onApproveClicked(item: FeedsModel, position: Int) {
            }

            override fun onVideoClicked(item: FeedsModel) {

                val intent = Intent(this@ProfileFeedActivity,FullScreenPlayerActivity::class.java)
                val video_url : String
                // Live posts with live_status 1 stream from HLS_URL; other live posts stream from
                // the video bucket. For example, live_stream "abc" with status 1 gives HLS_URL +
                // "abc.m3u8". Live URLs are sent with usecache false and recorded videos with
                // true.
                if (item.source_type == FeedsFragment.FeedType.TYPE_LIVE){

                    video_url = if (item.live_status == null || item.live_status != 1){
                        APIClient.BUCKET_VIDEO_BASE_URL + item.live_stream + ".m3u8"
                    }else {
                        APIClient.HLS_URL + item.live_stream + ".m3u8"
                    }
                    intent.putExtra("usecache",false)

                }else {

                    video_url = APIClient.FEED_BUCKET_URL + item.video_path
                    intent.putExtra("usecache",true)
                }


                intent.putExtra("video_url",video_url)
                startActivity(intent)
                // Passing zero for both animations opens the player without a transition.
                this@ProfileFeedActivity.overridePendingTransition(0,0)
            }

            override fun onOptionClick(item: FeedsModel, imageViewOptions: ImageView, pos: Int) {
                showPopup(imageViewOptions,item,pos)
            }

            override fun onImageClicked(item: FeedsModel, imageView: ImageView) {

                // Constructing the popup is what displays it. image_path!! throws for posts
                // without an image.
                PhotoFullPopupWindow(
                        this@ProfileFeedActivity,
                        R.layout.popup_photo_full,
                        imageView,
                        APIClient.FEED_BUCKET_URL + item.image_path!!,
                        null,
                        null
                )



            }

            override fun onDeleteClicked(item: FeedsModel) {
            }

            override fun onLikeClicked(item: FeedsModel, pos: Int) {
                updateFeedLike(item,pos)
            }

            override fun onCommentClicked(item: FeedsModel, position: Int) {

            }

            override fun onListClick(item: FeedsModel) {

            }
        }

        // The adapter starts empty; rows arrive only through addData in getMyFeeds.
        adapter = FeedsAdapter(ArrayList(), listener, false, true)
        recyclerViewReview.adapter = adapter
        recyclerViewReview?.addOnScrollListener(ProfileFeedActivitySetListClosure(this, layoutManager, layoutManager.get()!!))

    }

    private fun showPopup(view: View,item: FeedsModel,pos: Int){


        // The edit item sends the whole FeedsModel as the "feeds" extra, so the model must be
        // parcelable or serializable. The delete item goes through a confirmation dialog first.
        val popupMenu: PopupMenu? = PopupMenu(this,view)
        popupMenu?.inflate(R.menu.menu_delete_feed)

        popupMenu?.setOnMenuItemClickListener(object : PopupMenu.OnMenuItemClickListener{
            override fun onMenuItemClick(p0: MenuItem?): Boolean {

                when(p0?.itemId){
                    R.id.edit -> {

                        var intent = Intent(this@ProfileFeedActivity,UpdateFeedActivity::class.java)
                        intent.putExtra("feeds",item)
                        startActivity(intent)
                    }
                    R.id.delete -> { showDeleteConfirmDialog(item.id,pos)
                    }
                }


                // Returning true marks every click as handled, including ids that neither branch
                // matches.
                return true
            }

        })

        popupMenu?.show()

    }

    fun getMyFeeds() {

        // isLoading stays true until a response arrives, and only page one shows the refresh
        // spinner.
        isLoading = true

        if (current_page == 1) {
            swipeRefreshLayout.isRefreshing = true
        }
        textViewNoData.visibility = View.GONE

        layout_no_network.visibility = View.GONE


        // Both the client instance and the built client are forced non-null, so a missing client
        // throws here.
        val call = APIClient.getInstance()?.getClient(this)!!.create(APIInterface::class.java).getMyFeeds(
                current_page
        )

        call.enqueue(object : Callback<APIInterface.Model.GetMyFeed> {
            override fun onResponse(call: Call<APIInterface.Model.GetMyFeed>, response: Response<APIInterface.Model.GetMyFeed>) {

                if (current_page == 1) {
                    swipeRefreshLayout?.isRefreshing = false
                }
                isLoading = false
                if (response.isSuccessful) {

                    // body()!! throws when a successful response has no body. When success is
                    // false, nothing on screen changes.
                    if (response.body()!!.success) {


                        mValues = response.body()?.data!!.data
                        page_count = response.body()?.data!!.page_count
                        current_page = response.body()?.data!!.current_page
                        last_page = response.body()?.data!!.last_page


                        // The list ends when the server says this is the last page or when a page
                        // is short. With page_count 10, a page of 7 items ends it, and so does
                        // page 3 of 3.
                        if (current_page == last_page || mValues.size < page_count) {
                            isLastPage = true
                            adapter?.hasLoading = false
                        } else {
                            adapter?.hasLoading = true


                        }



                        // The page is appended; replacing the data only happens through clearData
                        // on refresh.
                        adapter?.addData(mValues)

                        if (adapter?.getCount() == 0 && isLastPage) {
                        }

                    }

                } else {
                    // An HTTP error response shows the no-data text, not the network layout.
                    textViewNoData?.visibility = View.VISIBLE
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.GetMyFeed>, t: Throwable) {

                Log.d("fffffft", t.toString())
                swipeRefreshLayout.isRefreshing = false

                // The no-network layout holds buttonRetry, which calls getMyFeeds again.
                layout_no_network.visibility = View.VISIBLE

                call.cancel()
            }
        })
    }

    private fun updateFeedLike(item: FeedsModel, pos: Int) {

        // A like_status that is null or anything other than 1 maps to like_type 0; only 1 maps to
        // 1. The type is sent together with the post's user, student and feed ids.
        val like_type = if (item.like_status == null || item.like_status != 1){
            0
        }else {
            1
        }

        val call = APIClient.getInstance()?.getClient(this)!!.create(APIInterface::class.java)
                .updateFeedLike(
                        like_type,
                        item.user_id,
                        item.student_id,
                        item.id
                )

        call.enqueue(object : Callback<APIInterface.Model.UpdateFeedLike> {
            override fun onResponse(
                    call: Call<APIInterface.Model.UpdateFeedLike>,
                    response: Response<APIInterface.Model.UpdateFeedLike>) {

                if (response.isSuccessful) {

                    // On success, the model's like_status is set to like_type and the like count
                    // moves up by one for 1 or down by one for 0; no row is rebound here.
                    if (like_type == 1) {
                        item.like_status = 1
                        item.feed_like_count  += 1
                    }else {
                        item.like_status = 0
                        item.feed_like_count  -= 1
                    }


                }
            }

            // A failed like request shows the same no-network layout and stops the spinner, the
            // same way a failed page load does.
            override fun onFailure(call: Call<APIInterface.Model.UpdateFeedLike>, t: Throwable) {

                Log.d("fffffft", t.toString())
                swipeRefreshLayout.isRefreshing = false

                layout_no_network.visibility = View.VISIBLE

                call.cancel()

            }
        })

    }

    private fun updateStatus(item: FeedsModel, pos: Int) {

        // A publish_status of 0 becomes 1, and any other value becomes 0.
        val status = if (item.publish_status == 0){
            1
        }else {
            0
        }

        val call = APIClient.getInstance()?.getClient(this)!!.create(APIInterface::class.java)
                .updateStatus(
                        item.id,
                        status
                )

        call.enqueue(object : Callback<APIInterface.Model.UpdateStatus> {
            override fun onResponse(
                call: Call<APIInterface.Model.UpdateStatus>,
                response: Response<APIInterface.Model.UpdateStatus>
            ) {
                if (response.isSuccessful) {

                    if (status == 1) {
                        item.publish_status = 1
                    }else {
                        item.publish_status = 0
                    }

                   // Only the row at pos is rebound, so pos must still point at this item.
                   adapter?.notifyItemChanged(pos)


                } else {
                    Toasty.error(this@ProfileFeedActivity, "Failed to Update !", Toast.LENGTH_SHORT, true).show()
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.UpdateStatus>, t: Throwable) {

                progressBar?.visibility = View.GONE
                Toasty.error(this@ProfileFeedActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })

    }

    /**
     * pos is the adapter position captured when the menu opened and is used to remove the row
     * after a successful delete.
     */
    private fun deletefeed( id: Int,pos: Int) {

        val call = APIClient.getInstance()?.getClient(this)!!.create(APIInterface::class.java)
                .deletefeed(
                        id
                )
        call.enqueue(object : Callback<APIInterface.Model.DeleteFeed> {
            override fun onResponse(
                    call: Call<APIInterface.Model.DeleteFeed>,
                    response: Response<APIInterface.Model.DeleteFeed>) {
                if (response.isSuccessful) {
                    Toasty.success(this@ProfileFeedActivity, "Delete Successful", Toast.LENGTH_SHORT, true).show()
                    // Only a successful HTTP response removes the row locally; the feed is not
                    // refetched.
                    adapter?.removeFeed(pos)
                } else {
                    Toasty.error(this@ProfileFeedActivity, "Failed to Delete !", Toast.LENGTH_SHORT, true).show()
                }
            }
            override fun onFailure(call: Call<APIInterface.Model.DeleteFeed>, t: Throwable) {
                Toasty.error(this@ProfileFeedActivity,  R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })

    }

    fun showDeleteConfirmDialog(id: Int,pos: Int) {
        // The positive button runs deletefeed with the id and position passed in. The negative
        // button uses the listener object passed to setNegativeButton.
        AlertDialog.Builder(this)
                .setMessage("Are sure to delete ? ")
                .setPositiveButton(android.R.string.yes) { dialog, which ->

                    deletefeed(id,pos)
                }
                .setNegativeButton(android.R.string.cancel, ProfileFeedActivityShowDeleteConfirmDialogClosure2)
                .show()
    }



    companion object {
        var previous_player: Player? = null
    }
}
