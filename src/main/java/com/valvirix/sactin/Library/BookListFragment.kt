/*
 * Shows a student's issued books as a paged list, requesting one page at a time from the API by
 * student id. The view setup finds the swipe-to-refresh layout and the RecyclerView, and once the
 * activity is created the scroll listener is attached and the first page is requested. The fields
 * isLoading, isLastPage and current_page are shared by the refresh handler, the scroll listener
 * and the network callback, so each restart resets all three before fetching again. Each response
 * appends rows to the adapter and decides whether a loading row stays at the bottom.
 */
package com.valvirix.sactin.Library

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.coordinatorlayout.widget.CoordinatorLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R
import kotlin.jvm.JvmStatic
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class BookListFragment : Fragment() {
    var student_id:Int=0
    var bookIssue:ArrayList<BookIssueModel> =ArrayList()
    var bookListAdapter: BookListAdapter?=null
    /**
     * Holds the page_count value from the last response; the number of rows in that page is
     * compared against it to tell a full page from a short one.
     */
    var page_count=0
    var current_page:Int =1
    var last_page=0
    var isLoading :Boolean=false
    var isLastPage :Boolean=false
    lateinit var coordinatorLayout: CoordinatorLayout
    lateinit var recyclerView: RecyclerView
    lateinit var swipeRefreshLayout: SwipeRefreshLayout
    lateinit var message:String

    companion object {
        @JvmStatic
        fun newInstance(student_id: Int) =
            BookListFragment().apply {
                this.student_id =student_id
            }
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // Inflate the layout for this fragment
        var view= inflater.inflate(R.layout.fragment_book_list, container, false)
        coordinatorLayout=view.findViewById(R.id.coordinatorLayout)
        swipeRefreshLayout=view.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.swipeRefreshLayout)
        recyclerView=view.findViewById(com.valvirix.sactin.stthomaskuruppampady.R.id.recyclerView)
        recyclerView.addItemDecoration(DividerItemDecoration(recyclerView.context, DividerItemDecoration.VERTICAL))

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // A pull resets paging to page 1 and empties the adapter before refetching, so the first
        // page's rows are not appended a second time.
        swipeRefreshLayout.setOnRefreshListener(object :SwipeRefreshLayout.OnRefreshListener{
            override fun onRefresh() {
                isLastPage=false
                isLoading=false
                current_page=1
                bookListAdapter?.clearData()
                getBookList()
            }
        })
        isLastPage=false
        isLoading=false
        current_page=1
        // The adapter must exist before the first fetch, because the callback reaches it through a
        // safe call and would drop the rows if it were still null.
        setUpRecyclerView()
        getBookList()
    }
    fun setUpRecyclerView(){
        var layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL,false)
        recyclerView.layoutManager = layoutManager
        bookListAdapter=BookListAdapter()
        recyclerView.adapter = bookListAdapter
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager){
            override fun isLastPage(): Boolean {
                return isLastPage
            }
            override fun isLoading(): Boolean {
                return isLoading
            }
            // isLoading is set before the page number advances, so the flag the listener reads is
            // already true while this request is pending.
            override fun loadMoreItems() {
                isLoading=true
                current_page++
                getBookList()
            }
        })
    }
    fun getBookList(){
        isLoading=true
        // The spinner is shown only for the first page; later pages rely on the adapter's loading
        // row instead.
        if(current_page==1)
            swipeRefreshLayout.isRefreshing=true
        // If the fragment has no activity, the call is null and no request is sent.
        val getBookList = activity?.let { APIClient.getInstance()!!.getClient(it).create(APIInterface::class.java).getBookList(student_id,current_page) }
        if (getBookList != null) {
            getBookList.enqueue(object: Callback<APIInterface.Model.GetBookListResult> {
                override fun onResponse(call: Call<APIInterface.Model.GetBookListResult>, response: Response<APIInterface.Model.GetBookListResult>) {
                    if(current_page==1)
                        swipeRefreshLayout.isRefreshing=false
                    isLoading=false
                    if(response.isSuccessful){
                        bookIssue= response.body()!!.data.data
                        page_count= response.body()!!.data.page_count
                        // current_page is replaced with the page the server reports, so the next
                        // scroll increments from that value.
                        current_page= response.body()!!.data.current_page
                        last_page=response.body()!!.data.last_page
                        // For example, with page_count 10, current_page 1 and last_page 3, a page
                        // of 10 rows keeps the loading row. A page of 7 rows, or page 3, sets
                        // isLastPage instead.
                        if(current_page!= last_page && bookIssue.size>=page_count){
                            bookListAdapter?.hasLoading=true

                        }else{
                            isLastPage=true
                            bookListAdapter?.hasLoading=false

                        }
                        bookListAdapter?.addData(response.body()!!.data.data)
                    }else{
                        // Any unsuccessful HTTP response stops further paging and removes the
                        // loading row.
                        isLastPage=true
                        bookListAdapter?.hasLoading=false
                        bookListAdapter?.notifyItemChanged(bookListAdapter!!.itemCount)
                    }
                }
                override fun onFailure(call: Call<APIInterface.Model.GetBookListResult>, t: Throwable) {

                    swipeRefreshLayout.isRefreshing=false
                    call.cancel()
                    isLoading=false
                    // The page number is stepped back so the next scroll asks for the failed page
                    // again; page 1 stays at 1.
                    if(current_page>1) current_page--

                }
            })
        }

    }

}
