/*
 * Shows a paged list of parent feedbacks fetched with Retrofit and adds each page to a
 * FeedbacksAdapter, with swipe-to-refresh, a back button and two ways to open AddFeedbackActivity.
 * The paging state (current_page, isLoading, isLastPage) is shared by the scroll listener, the
 * network callbacks, the refresh listener and onActivityResult. Scrolling moves current_page
 * forward and calls getParentFeedBacks. The response replaces current_page with the server's value
 * and decides whether more pages remain. Every reload empties the adapter and resets the flags
 * before asking for page 1 again.
 */
package com.valvirix.sactin.Feedback

import android.app.Activity
import android.os.Bundle
import android.content.Intent
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_feedback_list.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FeedbacksActivity : AppCompatActivity() {

    /**
     * Lets the adapter pass a tapped row's FeedbackModel back to the activity, which opens its
     * detail screen.
     */
    interface OnListClickListener {
        fun onListClick(item: FeedbackModel)
    }

    var isLoading: Boolean = false
    var isLastPage: Boolean = false
    /**
     * last_page and page_count are copied from each successful response; page_count is compared
     * with the number of items returned to detect a short final page.
     */
    var last_page: Int = 0
    var page_count: Int = 0
    /**
     * Page to request next; page 1 means a fresh load and is the only page that drives the refresh
     * spinner.
     */
    var current_page: Int = 1
    private lateinit var mAdapter: FeedbacksAdapter
    /**
     * Holds only the most recent page from the server; the adapter keeps the accumulated rows.
     */
    private var feedBackList: ArrayList<FeedbackModel> = ArrayList()
    private val ADD_REQ_CODE = 102

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback_list)

        // Empties the adapter and resets every paging flag so that page 1 is fetched as if the
        // screen were new.
        swipeRefreshLayout.setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
            override fun onRefresh() {
                mAdapter.clearData()
                isLastPage = false
                isLoading = false
                current_page = 1
                getParentFeedBacks()
            }
        })

        // The add button and the empty-state layout both launch the add screen with ADD_REQ_CODE,
        // so onActivityResult can reload once a feedback is saved.
        layout_add_feedback.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                val intentAddFeedback = Intent(this@FeedbacksActivity, AddFeedbackActivity::class.java)
                startActivityForResult(intentAddFeedback, ADD_REQ_CODE)
            }
        })

        layoutNoData.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                val intentAddFeedback = Intent(this@FeedbacksActivity, AddFeedbackActivity::class.java)
                startActivityForResult(intentAddFeedback, ADD_REQ_CODE)
            }
        })

        imageViewBack.setOnClickListener(object: View.OnClickListener {
            override fun onClick(p0: View?) {
                onBackPressed()
            }
        })

        // Must run before the first fetch, because getParentFeedBacks and the refresh path both
        // use the lateinit mAdapter created here.
        setUpRecyclerView()
        getParentFeedBacks()
    }

    private fun setUpRecyclerView() {
        val onListClickListener = object : OnListClickListener {
            override fun onListClick(item: FeedbackModel) {
                val intentFeedbackDetails = Intent(this@FeedbacksActivity, FeedbackDetailsActivity::class.java)
                intentFeedbackDetails.putExtra("feedback", item)
                startActivity(intentFeedbackDetails)
            }
        }
        mAdapter = FeedbacksAdapter(onListClickListener)
        val linerLayoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        recyclerView.hasFixedSize()
        recyclerView.layoutManager = linerLayoutManager
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : PaginationScrollListener(linerLayoutManager) {
            override fun isLastPage(): Boolean  = isLastPage
            override fun isLoading(): Boolean = isLoading
            // Marks loading before the request starts and moves to the next page; a failed request
            // moves the page back.
            override fun loadMoreItems() {
                isLoading = true
                current_page += 1
                getParentFeedBacks()
            }
        })
    }

    private fun getParentFeedBacks() {
        isLoading=true
        if (current_page==1) {
            swipeRefreshLayout.isRefreshing = true
        }
        // The empty-state view stays hidden during any fetch and is shown again only when a
        // response proves the list is empty.
        layoutNoData.visibility = View.GONE

        val call: Call<APIInterface.Model.ParentFeedbacksResult> = APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java).getParentFeedBacks(current_page)
        call.enqueue(object : Callback<APIInterface.Model.ParentFeedbacksResult> {
            override fun onFailure(call: Call<APIInterface.Model.ParentFeedbacksResult>, t: Throwable) {
                if (current_page==1) swipeRefreshLayout.isRefreshing=false
                if (current_page > 1) current_page -= 1 // the next scroll asks for this page again
                isLoading=false
                Toasty.error(this@FeedbacksActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                call.cancel()
            }

            override fun onResponse(call: Call<APIInterface.Model.ParentFeedbacksResult>, response: Response<APIInterface.Model.ParentFeedbacksResult>) {
                if (current_page==1) swipeRefreshLayout.isRefreshing=false
                isLoading=false
                if (response.isSuccessful && response.body()!!.success) {
                    feedBackList = response.body()!!.data.data
                    page_count = response.body()!!.data.page_count
                    // The server's current_page overwrites the local counter, so the next scroll
                    // continues from the page actually returned.
                    current_page = response.body()!!.data.current_page
                    last_page = response.body()!!.data.last_page
                    // A page is the last one when the server says so or when it comes back short,
                    // e.g. page_count 10 with 7 items returned. hasLoading is set before addData
                    // so the footer is inserted or removed at its current index, just after the
                    // old rows.
                    if ((current_page==last_page) || (feedBackList.size < page_count)) {
                        isLastPage=true
                        mAdapter.hasLoading = false
                    }else {
                        mAdapter.hasLoading = true
                    }
                    mAdapter.addData(feedBackList)

                    // The empty state appears only when no rows exist and no more pages are
                    // expected, e.g. page 1 returning zero items.
                    if(mAdapter.count == 0 && isLastPage){
                        layoutNoData.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful add triggers a full reload from page 1; a cancelled add leaves the
        // list as it is.
        if (requestCode == ADD_REQ_CODE && resultCode == Activity.RESULT_OK) {
            mAdapter.clearData()
            isLastPage = false
            isLoading = false
            current_page = 1
            getParentFeedBacks()
        }
    }
}
