/*
 * Shows a teacher's online exams in a RecyclerView, fetching one page at a time from the API.
 * current_page, isLoading and isLastPage are shared by getOnlineExams, its callback and the
 * PaginationScrollListener, whose checks use isLoading and isLastPage before it asks for another
 * page. Pull-to-refresh and a RESULT_OK return from the add or edit screens both clear the adapter
 * and reset those fields before page 1 is fetched again. Each page is appended to the adapter, and
 * the no-data text appears when the adapter is still empty at the end of the list.
 */
package com.valvirix.sactin.OnlineExam

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import kotlinx.android.synthetic.main.activity_online_exams_teacher.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnlineExamListTeacherActivity : AppCompatActivity() {
    /**
     * Holds only the most recently received page; the adapter keeps the items accumulated across
     * pages.
     */
    private var onlineExams: ArrayList<OnlineExamModel> = arrayListOf()
    var current_page = 1
    /**
     * Set from the server response and compared with the size of the returned page to detect a
     * short final page.
     */
    var page_count = 0
    var last_page = 0
    var isLoading = false
    var isLastPage = false
    private lateinit var mAdapter: OnlineExamsTeacherAdapter
    /**
     * One request code serves both creating (fab) and editing (list tap), so an OK result from
     * either screen triggers a full reload.
     */
    private val ADD_REQ_CODE = 102

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_exams_teacher)
        setSupportActionBar(toolbarLayout)
        // The adapter is cleared and the flags are reset before fetching. Otherwise page 1 would
        // be appended after stale rows, and a leftover isLastPage would keep the scroll listener
        // from asking for more pages.
        swipeRefreshLayout.setOnRefreshListener { mAdapter.clearData()
            isLastPage = false
            isLoading = false
            current_page = 1
            getOnlineExams()
        }
        setUpRecyclerView()
        getOnlineExams()
        fabAdd.setOnClickListener {
            val myIntent = Intent(this, OnlineExamTeacherActivity::class.java)
            startActivityForResult(myIntent, ADD_REQ_CODE)
        }
    }

    private fun setUpRecyclerView() {
            // Tapping an exam opens AddOnlineExamActivity with the item as the "exam" extra, while
            // the fab opens OnlineExamTeacherActivity without one.
            mAdapter = OnlineExamsTeacherAdapter(object : ExamListTeacherFragment.OnListClickListener {
                override fun onListClick(item: OnlineExamModel?) {
                    val myIntent = Intent(this@OnlineExamListTeacherActivity, AddOnlineExamActivity::class.java)
                    myIntent.putExtra("exam", item)
                    startActivityForResult(myIntent, ADD_REQ_CODE)
                }
            })

        val mLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.hasFixedSize()
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : PaginationScrollListener(mLayoutManager) {
            override fun isLastPage(): Boolean {
                return this@OnlineExamListTeacherActivity.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@OnlineExamListTeacherActivity.isLoading
            }

            // isLoading is set before the page is incremented, so further scroll events are
            // ignored until the callback clears the flag.
            override fun loadMoreItems() {
               this@OnlineExamListTeacherActivity.isLoading = true
                this@OnlineExamListTeacherActivity.current_page += 1
                this@OnlineExamListTeacherActivity.getOnlineExams()
            }
        })
    }

    private fun getOnlineExams() {
        // The refresh spinner is shown only for page 1; requests for later pages do not show it.
        this.isLoading = true
        if (current_page == 1)
            swipeRefreshLayout.isRefreshing = true
        textViewNoData.visibility = View.GONE;
        APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java).getOnlineExamsTeacher(current_page).enqueue(object : Callback<APIInterface.Model.OnlineExamsPaginatedResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.OnlineExamsPaginatedResult>,
                response: Response<APIInterface.Model.OnlineExamsPaginatedResult>
            ) {
                if (current_page == 1)
                    swipeRefreshLayout.isRefreshing = false
                this@OnlineExamListTeacherActivity.isLoading = false
                if (response.isSuccessful) {
                    // A successful HTTP response can still carry success false, which is treated
                    // as the end of the list.
                    if(response.body()!!.success) {
                        onlineExams = response.body()!!.data.data
                        this@OnlineExamListTeacherActivity.page_count =
                            response.body()!!.data.page_count
                        // current_page is overwritten with the server's value, so the next
                        // loadMoreItems increments from the page the server reports.
                        this@OnlineExamListTeacherActivity.current_page =
                            response.body()!!.data.current_page
                        this@OnlineExamListTeacherActivity.last_page =
                            response.body()!!.data.last_page
                        // Example: with page_count 10, current_page 2 and last_page 5, a page of
                        // 10 items means more pages remain and hasLoading is set true. A page of
                        // only 7 items, or current_page 5, sets isLastPage and clears hasLoading.
                        if (!(current_page == last_page || onlineExams.size < this@OnlineExamListTeacherActivity.page_count)) {
                            mAdapter.hasLoading = true
                        } else {
                            isLastPage = true
                            mAdapter.hasLoading = false
                        }
                        mAdapter.addData(onlineExams)
                        // The no-data text is shown only when nothing has been added and no pages
                        // remain; if the view lookup returns null, the callback simply returns.
                        if (this@OnlineExamListTeacherActivity.mAdapter.getCount().equals(0) && isLastPage) {
                            val messageText =
                                findViewById<TextView>(R.id.textViewNoData) ?: return
                            messageText.visibility = View.VISIBLE
                        }
                    }else {
                        isLastPage = true
                        if (this@OnlineExamListTeacherActivity.mAdapter.getCount().equals(0)) {
                            val messageText = findViewById<TextView>(R.id.textViewNoData) ?: return
                            messageText.visibility = View.VISIBLE
                        }
                    }
                } else {
                    // On an error HTTP status isLastPage is left unchanged, so further scrolling
                    // can still request pages.
                    if (this@OnlineExamListTeacherActivity.mAdapter.getCount().equals(0)) {
                        val messageText = findViewById<TextView>(R.id.textViewNoData) ?: return
                        messageText.visibility = View.VISIBLE
                    }
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.OnlineExamsPaginatedResult>,
                t: Throwable
            ) {
                if (current_page == 1)
                    swipeRefreshLayout.isRefreshing = false
                this@OnlineExamListTeacherActivity.isLoading = false
                // Example: if loading page 3 fails, current_page drops back to 2, and the next
                // scroll requests page 3 again; a failure on page 1 leaves it at 1.
                if (current_page > 1) current_page -= 1
                Toasty.error(
                    this@OnlineExamListTeacherActivity,
                    R.string.no_network_message,
                    Toast.LENGTH_SHORT, true
                ).show()
                call.cancel()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == ADD_REQ_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                // This is the same reset as pull-to-refresh and runs only for RESULT_OK; any other
                // result leaves the list as it is.
                mAdapter.clearData()
                isLastPage = false
                isLoading = false
                current_page = 1
                getOnlineExams()
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.getItemId()) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)

    }

    /**
     * Single-method callback that takes a nullable exam; the adapter above is built with
     * ExamListTeacherFragment.OnListClickListener, not with this type.
     */
    interface OnListClickListener {
        fun onListClick(item: OnlineExamModel?)
    }
}
