/*
 * Pages through the school's teachers from the server, filtered by the search box text.
 * getTeachers is the only loader. The scroll listener calls it for the next page while isLoading
 * and isLastPage allow it, and a swipe refresh or any change of query goes through reload, which
 * clears the rows and restarts at page 1. Each request cancels the one in flight, so once
 * cancelled, a reply to an older query is not shown. Paging state is corrected from the server's
 * reply.
 */
package com.valvirix.sactin.Teacher

import android.os.Bundle
import android.view.Menu
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.CircleImageView
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R
import com.valvirix.sactin.School.PhotoFullPopupWindow

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_teacher_list_admin_chat.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The school's teachers, a page at a time, searched by name; a tap shows the teacher's photo full screen. */
class TeacherSearchActivity : AppCompatActivity() {
    /**
     * True once the server's reply shows no more pages; it stops further scroll loads.
     */
    var isLastPage = false
    /**
     * True from the start of a request until it succeeds or fails without being cancelled; the
     * scroll listener waits while it is true.
     */
    var isLoading = false
    /**
     * The page asked for last: raised before a scroll load, set to the server's page on success,
     * and stepped back on failure.
     */
    var current_page = 1
    /**
     * Sent with every page; "" asks for all teachers.
     */
    var mSearchQuery = ""
    private lateinit var mAdapter: TeachersSearchAdapter
    private var teachersCall: Call<APIInterface.Model.GetCompleteTeachers>? = null // the request in flight, which a new one replaces

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_list_admin_chat)
        setSupportActionBar(toolbarLayout)

        mAdapter = TeachersSearchAdapter(object : OnListClickListener {
            override fun onListClick(item: TeacherModel, view: CircleImageView?) {
                // The popup shows as soon as it is made, anchored to the tapped photo, loading
                // BASE_URL + the teacher's photo path.
                PhotoFullPopupWindow(this@TeacherSearchActivity, R.layout.popup_photo_full, view, APIClient.BASE_URL + item.photo, null, null)
            }
        })
        val layoutManager = LinearLayoutManager(this)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean = isLastPage
            override fun isLoading(): Boolean = isLoading
            override fun loadMoreItems() {
                // Raised before the request; onFailure lowers it again.
                current_page += 1
                getTeachers()
            }
        })
        swipeRefreshLayout.setOnRefreshListener { reload() }
        getTeachers()
    }

    private fun reload() {
        // Cleared first, so page 1 does not land after the old rows.
        mAdapter.clearData()
        isLastPage = false
        current_page = 1
        getTeachers()
    }

    private fun getTeachers() {
        isLoading = true
        // The pull-to-refresh spinner shows only for page 1.
        swipeRefreshLayout.isRefreshing = current_page == 1
        teachersCall?.cancel()
        APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java)
            .getCompleteTeachers("", current_page, mSearchQuery)
            .also { teachersCall = it }
            .enqueue(object : Callback<APIInterface.Model.GetCompleteTeachers> {
                override fun onResponse(
                    call: Call<APIInterface.Model.GetCompleteTeachers>,
                    response: Response<APIInterface.Model.GetCompleteTeachers>
                ) {
                    swipeRefreshLayout.isRefreshing = false
                    isLoading = false
                    // An unsuccessful reply or success false leaves the page state as it was, but
                    // still ends loading.
                    if (response.isSuccessful && response.body()!!.success) {
                        val page = response.body()!!.data
                        current_page = page.current_page
                        // Last when the server says so or a page comes back short: with page_count
                        // 20, a page of 12 rows ends the list.
                        isLastPage = page.current_page == page.last_page || page.data.size < page.page_count
                        mAdapter.hasLoading = !isLastPage
                        mAdapter.addData(page.data)
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.GetCompleteTeachers>, t: Throwable) {
                    // A cancelled call was replaced by a newer request, which now owns the spinner
                    // and isLoading, so nothing is reset.
                    if (call.isCanceled) return
                    swipeRefreshLayout.isRefreshing = false
                    if (current_page > 1) current_page -= 1 // the next scroll asks for this page again
                    isLoading = false
                    Toasty.error(this@TeacherSearchActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_filters, menu)
        // Only search is used here, so the filter item is hidden.
        menu.findItem(R.id.action_filter).isVisible = false
        val searchView = menu.findItem(R.id.action_search).actionView as SearchView
        searchView.queryHint = "Search Teachers"
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            // Submitting adds nothing, since each keystroke already reloads.
            override fun onQueryTextSubmit(query: String): Boolean = true

            override fun onQueryTextChange(newText: String): Boolean {
                // Every change reloads from page 1, and clearing the box brings back the full
                // list.
                mSearchQuery = newText
                reload()
                return true
            }
        })
        return true
    }

    interface OnListClickListener {
        fun onListClick(item: TeacherModel, view: CircleImageView?)
    }
}
