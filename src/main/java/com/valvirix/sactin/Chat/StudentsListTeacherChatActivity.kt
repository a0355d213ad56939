/*
 * Shows the teacher a paged list of students that can be narrowed by a search query and by class
 * and division filters, and opens ChatsActivty for the student the teacher taps. getStudentList
 * sends the current page, query and filters through Retrofit and appends the returned students to
 * ChooseParentAdapter. The scroll listener, swipe refresh, search box and filter dialog all drive
 * that one method. They share the isLoading, isLastPage and current_page flags, which decide
 * whether another page may be requested. Swipe refresh, a new search and a filter choice first
 * reset paging to page 1.
 */
package com.valvirix.sactin.Chat

import android.app.SearchManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetStudentsResult
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentsListTeacherChatActivity : AppCompatActivity(), AdvancedFiltersDialogFragment.Listener {
    private var studentList: ArrayList<StudentModel> = ArrayList()
    lateinit var filterDilog: AdvancedFiltersDialogFragment
    private lateinit var mAdapter: ChooseParentAdapter
    /**
     * PaginationScrollListener reads these two flags to decide whether scrolling near the end may
     * request another page.
     */
    var isLastPage: Boolean = false
    var isLoading: Boolean = false
    var page_count: Int = 0
    var current_page: Int = 1
    var last_page: Int = 0
    var mSearchQuery = ""
    var mClassId = ""
    var mDivisionId = ""
    /**
     * Keeps the latest request so that a change in the search text can cancel a fetch that is
     * still running.
     */
    var api_call: Call<GetStudentsResult>? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_list_teacher_chat)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        // Resets paging in the same way as loaddata, except that it leaves the adapter's loading
        // row as it is.
        findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            mAdapter.clearData()
            isLastPage = false
            isLoading = false
            current_page = 1
            getStudentList()
        }
        // This must run before the first fetch, because the response callback uses the lateinit
        // mAdapter.
        setUpRecyclerView()
        getStudentList()
        filterDilog = AdvancedFiltersDialogFragment.newInstance()
    }



    private fun setUpRecyclerView() {
        val listener: OnListClickListener = object : OnListClickListener {
            override fun onListClick(item: StudentModel) {
                val i =Intent(this@StudentsListTeacherChatActivity,ChatsActivty::class.java)
                i.putExtra("parent",item)
                startActivity(i)
                // Finishing here removes the list from the back stack, so pressing back in the
                // chat does not return to it.
                finish()
            }
        }
        mAdapter = ChooseParentAdapter(listener)
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).run {
            hasFixedSize()
            setLayoutManager(layoutManager)
            adapter = mAdapter
        }
        findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage(): Boolean {
                return this@StudentsListTeacherChatActivity.isLastPage
            }

            override fun isLoading(): Boolean {
                return this@StudentsListTeacherChatActivity.isLoading
            }

            override fun loadMoreItems() {
                // The flag is set before the page number is raised, so the listener cannot start a
                // second request while this one is pending.
                this@StudentsListTeacherChatActivity.isLoading = true
                current_page += 1
                getStudentList()
            }

        })
    }
    private fun getStudentList() {
        isLoading = true

        // Only the first page shows the swipe spinner; later pages rely on the adapter's loading
        // row.
        if (current_page == 1) findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        api_call = APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java).getStudentList(current_page,mSearchQuery,mClassId,mDivisionId)

        api_call?.enqueue(object : Callback<GetStudentsResult> {
            override fun onResponse(call: Call<GetStudentsResult>, response: Response<GetStudentsResult>) {
                if (current_page == 1) findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                isLoading = false

                if (response.isSuccessful) {
                    if (response.body()!!.success) {

                        studentList = response.body()!!.data.data
                        page_count = response.body()!!.data.page_count
                        // current_page is replaced by the page number the server reports.
                        current_page = response.body()!!.data.current_page
                        last_page = response.body()!!.data.last_page

                        // A page is treated as the last one when the server says so or when it
                        // comes back short. For example, with page_count 10 and only 7 students
                        // returned, no further page is requested.
                        if (current_page == last_page || studentList.size < page_count) {
                            isLastPage = true
                            mAdapter.setHasLoading(false)
                        } else {
                            // The loading row is added only from page 2 on; after page 1 the list
                            // has no trailing spinner.
                            if (current_page != 1)
                                mAdapter.setHasLoading(true)
                        }
                        mAdapter.addData(studentList)
                    }
                }
            }

            override fun onFailure(call: Call<GetStudentsResult>, t: Throwable) {

                if (current_page == 1) findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                isLoading = false

                // A cancelled call comes from a newer search replacing it, so it is only logged
                // and the user sees no network error.
                if (call.isCanceled)
                    Log.e("Call", "request was cancelled")
                else
                    Toasty.error(
                        this@StudentsListTeacherChatActivity,
                        R.string.no_network_message,
                        Toast.LENGTH_SHORT,
                        true
                    ).show()

                call.cancel()

            }
        })
    }
    interface OnListClickListener  {
        fun onListClick(item: StudentModel)
    }
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_filters, menu)
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        val searchMenuItem = menu!!.findItem(R.id.action_search)
        val searchView = searchMenuItem.actionView as SearchView
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.queryHint = "Search Student"
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextChange(newText: String?): Boolean {

                // A query is acted on only once it has at least three characters, or when it is
                // cleared to bring back the full list. For example, "ab" is ignored and "abc"
                // triggers a reload.
                if (newText != null && ((newText.length > 2) || (newText.isEmpty()))) {
                    // Retyping the same text does not refetch.
                    if (mSearchQuery != newText) {
                        // Cancel api call
                        if (api_call != null) api_call?.cancel()
                        mSearchQuery = newText
                        loaddata()
                        return true
                    }
                }
                return false
            }

            // Submitting always reloads, even when the query has not changed.
            override fun onQueryTextSubmit(query: String?): Boolean {

                if (query != null) {
                    mSearchQuery = query
                    loaddata()
                }

                return true
            }

        })
        return true
    }

    /**
     * Restarts from page 1 with the current query and filters, and hides the loading row left over
     * from earlier pages.
     */
    fun loaddata() {
        mAdapter.clearData()
        isLastPage = false
        isLoading = false
        current_page = 1
        mAdapter.setHasLoading(false)
        getStudentList()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }

        if (item.itemId == R.id.action_filter) {
            filterDilog.show(supportFragmentManager, "dialog")
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Each filter choice keeps the other filter and the search text, then reloads from the first
     * page.
     */
    override fun onClassIdChoosed(classId: Int) {
        mClassId = classId.toString()
        loaddata()
    }

    override fun onDivisionIdChoosed(divisionId: Int) {
        mDivisionId = divisionId.toString()
        loaddata()
    }

}
