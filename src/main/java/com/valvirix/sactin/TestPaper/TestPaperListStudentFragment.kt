/*
 * Shows a paged list of test papers for the student passed in the arguments under
 * "selected_student". Each page is fetched from the API and appended to a TestPapersAdapter.
 * onActivityCreated reads the student and, only when testPaperList is empty, builds the
 * RecyclerView and requests page 1. Swipe-to-refresh and an OK result for ADD_REQ_CODE both reset
 * the paging state and reload from page 1. A PaginationScrollListener asks for later pages by
 * raising current_page, gated by isLoading and isLastPage, which getTestPapers and its callback
 * keep in step.
 */
package com.valvirix.sactin.TestPaper

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.navigation.NavOptions
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class TestPaperListStudentFragment : Fragment() {

    /**
     * Holds only the items of the most recent successful response; the adapter keeps the rows
     * gathered across pages.
     */
    private var testPaperList = arrayListOf<TestPaperModel>()
    /**
     * Page to request, or the last one loaded; it starts at 1 and is stepped back on a network
     * failure so a retry asks for the same page.
     */
    var current_page = 1
    var page_count = 0
    var last_page = 0
    /**
     * Once true, isLastPage() reports it to the scroll listener, and it stays true until a refresh
     * or an OK activity result resets it to false.
     */
    var isLastPage = false
    var isLoading = false
    /**
     * Cached root view, so onCreateView hands back the same view while the instance is retained.
     */
    var mview: View? = null
    lateinit var selected_student: StudentModel
    private val ADD_REQ_CODE = 102

    /**
     * Slide animations used when navigating to the test paper detail screen.
     */
    val options: NavOptions = navOptions {
        anim {
            enter = R.anim.side_in_left
            exit = R.anim.slide_out_left
            popEnter = R.anim.slide_in_right
            popExit = R.anim.slide_out_right
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the list, paging state and mview across configuration changes, which is why the
        // view is cached and reused.
        retainInstance = true
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (mview == null) {
            mview = inflater.inflate(R.layout.fragment_test_paper_list_student, container, false)
        }

        return mview
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no arguments there is no student, so nothing is set up and selected_student stays
        // uninitialised.
        if(arguments==null){
            return
        }
        selected_student = arguments!!.getSerializable("selected_student") as StudentModel

        // When testPaperList is non-empty, this call skips building the list and requesting page
        // 1, so the adapter and rows already on the cached view are kept.
        if(testPaperList.size==0){
            setUpRecyclerView()
            getTestPapers()
        }

        requireView().let {
            v->
            v.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
                //clear all items
                mAdapter.clearData()
                // The paging state is reset before reloading, so the reply is handled as page 1
                // and the scroll listener may load again.
                isLastPage = false
                isLoading = false
                current_page = 1
                getTestPapers()
            }
        }

    }

    override fun onDestroyView() {
        if (view != null) {
            // Detaches the cached view from its old container so it can be added to a new one when
            // onCreateView returns it again.
            val parent = view!!.parent as ViewGroup?
            parent?.removeAllViews()
        }
        super.onDestroyView()
    }

    private lateinit var mAdapter: TestPapersAdapter

    private fun setUpRecyclerView() {
        val mOnListClickListener = object : TestPapersAdapter.OnListClickListener{
            override fun onListClick(item: TestPaperModel) {
                val bundle = Bundle()
                bundle.putSerializable("testpaper",item)
                // Passes the tapped paper to the details destination as a Serializable under
                // "testpaper".
                findNavController().navigate(R.id.action_testPapersFragment_to_testPaperDetailsFragment,bundle,options)
            }
        }
        mAdapter = TestPapersAdapter(mOnListClickListener)
        val layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).hasFixedSize()
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager = layoutManager
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).addOnScrollListener(object :
            PaginationScrollListener(layoutManager) {
            override fun loadMoreItems() {
                // isLoading is set before the request, so isLoading() reports true to the listener
                // while this page is being fetched.
                isLoading = true
                current_page += 1
                //load next page
                getTestPapers()
            }

            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }
        })
    }

    private fun getTestPapers() {
        isLoading = true
        // Only page 1 shows the swipe spinner; later pages use the adapter's loading row, set
        // through setHasLoading.
        if (current_page == 1) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        }
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE

        val client = activity?.let { APIClient.getInstance()!!.getClient(it) }
        val apii = client!!.create(
            APIInterface::class.java
        )
        //call api
        apii.getTestPapersStudent(selected_student.id,current_page).enqueue(object :
            Callback<APIInterface.Model.TestPaperResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.TestPaperResult>,
                response: Response<APIInterface.Model.TestPaperResult>
            ) {
                // For page 1 the spinner is cleared whatever the outcome, before the response is
                // examined.
                if (current_page == 1) {
                    mview?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                }
                isLoading = false
                if (response.isSuccessful) {
                    if (response.body()!!.success) {
                        testPaperList = response.body()!!.data.data
                        page_count = response.body()!!.data.page_count
                        // The server's paging values replace the local ones, so current_page
                        // follows the page actually returned.
                        current_page = response.body()!!.data.current_page
                        last_page = response.body()!!.data.last_page
                        //check for last page and add items
                        if (current_page!=last_page && testPaperList.size >= page_count) {
                            mAdapter.setHasLoading(true)
                        } else {
                            isLastPage = true
                            mAdapter.setHasLoading(false)
                        }
                        mAdapter.addData(testPaperList)
                        // The no-data text appears only when no rows were added on any page and no
                        // more pages will come.
                        if (mAdapter.count == 0 && isLastPage) {
                            mview?.findViewById<TextView>(R.id.textViewNoData)?.visibility =
                                View.VISIBLE
                        }
                    } else {
                        // When the response is unsuccessful, rows already shown stay; only an
                        // empty list is marked as the last page and shows the no-data text.
                        if (mAdapter.count == 0) {
                            isLastPage = true
                            //display no data view
                            mview?.findViewById<TextView>(R.id.textViewNoData)?.visibility =
                                View.VISIBLE
                        }
                    }
                } else {
                    if (mAdapter.count == 0) {
                        isLastPage = true
                        //display no data view
                        mview?.findViewById<TextView>(R.id.textViewNoData)?.visibility =
                            View.VISIBLE
                    }
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.TestPaperResult>, t: Throwable) {
                if (current_page == 1) {
                    mview?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                }
                isLoading = false
                // Undoes the increment from loadMoreItems so the next scroll retries the failed
                // page; page 1 is never reduced.
                if (current_page > 1) current_page -= 1
                activity?.let {
                    Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
                call.cancel()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Runs the same reset and reload as swipe-to-refresh, but only for a matching request code
        // with an OK result.
        if (requestCode==ADD_REQ_CODE){
            if (resultCode == Activity.RESULT_OK){
                //clear all items
                mAdapter.clearData()
                isLastPage = false
                isLoading = false
                current_page = 1
                getTestPapers()
            }
        }
    }

    companion object {
        /**
         * The fragment is created without arguments, so onActivityCreated returns early unless
         * arguments are set before it runs.
         */
        fun newInstance() = TestPaperListStudentFragment()
    }
}
