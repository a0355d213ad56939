/*
 * Shows a paged, searchable list of teachers fetched over the network and opens a chat with the
 * teacher tapped. onCreate wires up pull-to-refresh and the list, then loads page 1. Scrolling
 * bumps current_page and asks for the next page, while a refresh or a new search query resets
 * paging and clears the adapter before asking for page 1 again. Every load goes through
 * getCompleteTeachers, which first cancels any earlier request still in flight. The isLoading and
 * isLastPage flags are shared with the scroll listener to hold back further page requests.
 */
package com.valvirix.sactin.Chat

import android.app.SearchManager
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetCompleteTeachers
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R
import com.valvirix.sactin.Teacher.TeacherModel
import es.dmoral.toasty.Toasty
import kotlinx.android.synthetic.main.activity_teacher_list_admin_chat.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TeachersListAdminChatActivity : AppCompatActivity() {
    var isLastPage = false
    var isLoading = false
    var last_page = 0
    private lateinit var mAdapter: TeacherListAdapter
    var page_count = 0
    private var teacherList = ArrayList<TeacherModel>()
    /**
     * This is the page requested the next time getCompleteTeachers runs. It is overwritten with
     * the page number the server reports, and stepped back by one if a later page fails.
     */
    var current_page = 1
    var mSearchQuery = ""
    private var teachersCall: Call<GetCompleteTeachers?>? = null // the request in flight, which a new one replaces

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_teacher_list_admin_chat)
        setSupportActionBar(toolbarLayout)

        // Refresh resets paging to page 1 and empties the adapter, so the reply replaces the list
        // rather than being appended to it.
        swipeRefreshLayout.setOnRefreshListener {
            mAdapter.clearData()
            isLastPage = false
            isLoading = false
            current_page = 1
            getCompleteTeachers()
        }

        setUpRecyclerView()
        getCompleteTeachers()
    }

    private fun setUpRecyclerView() {
        val listener: OnListClickListener = object : OnListClickListener {
            override fun onListClick(item: TeacherModel) {
                val intent = Intent(this@TeachersListAdminChatActivity , ChatsActivty::class.java)
                // The chosen teacher travels as the "staff" extra. Finishing here removes this
                // picker from the back stack, so going back from the chat does not return to it.
                intent.putExtra("staff", item)
                startActivity(intent)
                finish()
            }
        }
        mAdapter = TeacherListAdapter(listener)
        val mLayoutManager: LinearLayoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recyclerView.hasFixedSize()
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : PaginationScrollListener(mLayoutManager) {
            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }

            override fun loadMoreItems() {
                // isLoading is set at once so the listener's isLoading() reports true while this
                // page is being fetched.
                isLoading = true
                current_page += 1
                getCompleteTeachers()
            }
        })
    }

    private fun getCompleteTeachers() {
        isLoading = true
        // Only the first page turns on the refresh spinner; later pages leave it alone.
        if (current_page == 1) {
            swipeRefreshLayout.isRefreshing = true
        }
        val apiClient = APIClient.getInstance()!!
        val apiInterface = apiClient.getClient(this).create(APIInterface::class.java)
        // Cancelling first stops an earlier search or refresh from adding stale rows after a newer
        // one starts. The cancelled call ends in onFailure, which returns early.
        teachersCall?.cancel()
        val callback = apiInterface.getCompleteTeachers("2019-11-31", current_page,
                mSearchQuery)
        teachersCall = callback
        callback.enqueue(object : Callback<GetCompleteTeachers?> {
            override fun onResponse(call: Call<GetCompleteTeachers?>, response: Response<GetCompleteTeachers?>) {
                if (current_page == 1) {
                    swipeRefreshLayout.isRefreshing = false
                }
                isLoading = false
                if (response.isSuccessful) {
                    // Only a successful reply whose body has success true changes the list. A
                    // non-2xx reply, or success false, leaves the list as it is, although
                    // isLoading has already been cleared.
                    if (response.body()!!.success) {
                        teacherList = response.body()!!.data.data
                        // Example: page_count 20, current_page 2 and last_page 5 with 20 rows
                        // returned means more pages remain. With only 7 rows returned, or when
                        // current_page reaches 5, isLastPage becomes true and the loading row is
                        // hidden.
                        page_count = response.body()!!.data.page_count
                        current_page = response.body()!!.data.current_page
                        last_page = response.body()!!.data.last_page
                        // A short page or the last page means there is nothing more to load
                        if (current_page == last_page || teacherList.size < page_count) {
                            isLastPage = true
                            mAdapter.setHasLoading(false)
                        } else {
                            if (current_page != 1) {
                                mAdapter.setHasLoading(true)
                            }
                        }
                        // addData appends, so each later page follows the earlier ones. The list
                        // is only cleared by refresh and loaddata.
                        mAdapter.addData(teacherList)
                    }
                }
            }

            override fun onFailure(call: Call<GetCompleteTeachers?>, t: Throwable) {
                // A cancelled call has been replaced by a newer request, so it must not stop the
                // spinner, change the page counter or show an error.
                if (call.isCanceled) return
                if (current_page == 1) {
                    swipeRefreshLayout.isRefreshing = false
                }
                if (current_page > 1) current_page -= 1 // the next scroll asks for this page again
                isLoading = false
                Toasty.error(this@TeachersListAdminChatActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                call.cancel()
            }
        })
    }

    interface OnListClickListener {
        fun onListClick(item: TeacherModel)
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_filters, menu)
        val searchManager = getSystemService(SEARCH_SERVICE) as SearchManager
        val searchViewMenuItem = menu!!.findItem(R.id.action_search)
        val searchView = searchViewMenuItem.actionView as SearchView
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.queryHint = "Search Teachers"
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String?): Boolean {
                if (query != null) {
                    mSearchQuery = query
                    loaddata()
                }
                return true
            }

            override fun onQueryTextChange(newText: String?): Boolean {
                // Typing triggers a search only from three characters up, or when the box is
                // cleared, which reloads the unfiltered list. One or two characters return false
                // and keep the current results.
                return if (newText != null && (newText.length > 2 || newText.isEmpty())) {
                    mSearchQuery = newText
                    loaddata()
                    true
                } else {
                    false
                }
            }
        })
        return true
    }

    /**
     * Starts a fresh query with mSearchQuery, using the same reset as pull-to-refresh. It also
     * hides the adapter's loading row before page 1 is requested.
     */
    fun loaddata() {
        mAdapter.clearData()
        isLastPage = false
        isLoading = false
        current_page = 1
        mAdapter.setHasLoading(false)
        getCompleteTeachers()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's home arrow behaves like the back button.
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
