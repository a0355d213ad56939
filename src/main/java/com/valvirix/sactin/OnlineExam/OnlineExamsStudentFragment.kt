/*
 * Lists a student's online exams page by page and opens an exam when its status allows it.
 * onActivityCreated reads the student from the arguments, wires the RecyclerView with the adapter
 * and a paging scroll listener, then fetches page 1; swipe-to-refresh clears the adapter and
 * starts again from page 1. getOnlineExams makes each Retrofit request, and its callback updates
 * current_page, isLastPage and isLoading, which the scroll listener reads. Taps on exam rows come
 * back through OnListClickListener.
 */
package com.valvirix.sactin.OnlineExam

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OnlineExamsStudentFragment : Fragment() {
    private var mValues = ArrayList<OnlineClassModel>()
    /**
     * Set from the "selected_student" argument; every request and every opened exam uses it, so it
     * must be set before setupRecylerView or getOnlineExams runs.
     */
    lateinit var selected_student : StudentModel
    /**
     * Paging state shared by the scroll listener and the network callback; current_page is
     * overwritten with the page number the server reports.
     */
    var current_page: Int = 1
    var isLastPage = false
    var isLoading = false
    private var listener: OnListClickListener? = null
    private lateinit var mAdapter: OnlineExamsStudentAdapter
    /**
     * Holds only the page most recently returned, not the whole list.
     */
    private var onlineExams = ArrayList<OnlineExamModel>()
    /**
     * page_count is the page size reported by the server; a page shorter than it ends paging.
     */
    var page_count = 0
    var last_page = 0

    companion object {
        fun newInstance(): OnlineExamsStudentFragment {
            return OnlineExamsStudentFragment()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_exam_list_student, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without arguments there is no student, so nothing is set up or loaded.
        if (arguments == null) {
            return
        }

        selected_student = requireArguments().getSerializable("selected_student") as StudentModel
        setupRecylerView()
        getOnlineExams()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // Clearing the adapter and resetting the paging state before the request makes
                    // page 1 replace the list instead of being appended to it.
                    mAdapter.clearData()
                    isLastPage = false
                    isLoading = false
                    current_page = 1
                    getOnlineExams()
                }
            })
    }

    private fun setupRecylerView() {
        listener = object : OnListClickListener {
            override fun onListClick(item: OnlineExamModel) {
                Log.d("clicked","clicked")
                // A null status, 0 or 3 opens the exam screen with the student and the exam as
                // extras; any other status only shows a warning toast.
                if(item.exam_status == null || item.exam_status == 0 || item.exam_status == 3){
                    val intent = Intent(context, OnlineExamStudentActivity::class.java)
                    intent.putExtra("student", selected_student)
                    intent.putExtra("online_exam", item)
                    startActivity(intent)
                }else{
                    var toastMessage = "Exam Ongoing"
                    // Only statuses other than null, 0 and 3 reach this branch, so 1 gives "Exam
                    // Over", 2 gives "Evaluating" and any other code keeps the default text.
                    when(item.exam_status){
                        0 -> toastMessage ="Exam Ongoing"
                        1 -> toastMessage ="Exam Over"
                        2 -> toastMessage ="Evaluating"
                        3 -> toastMessage ="Results Published"
                    }
                    context?.let { Toasty.warning(it, toastMessage, Toast.LENGTH_SHORT, true).show() }
                }


            }
        }
        val layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.setLayoutManager(layoutManager)
        mAdapter = OnlineExamsStudentAdapter(listener)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.setAdapter(mAdapter)

        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            ?.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
                override fun isLastPage(): Boolean {
                    return isLastPage
                }

                override fun isLoading(): Boolean {
                    return isLoading
                }

                override fun loadMoreItems() {
                    isLoading = true
                    // Increment page index to load the next one
                    current_page += 1
                    getOnlineExams()
                }
            })
    }

    private fun getOnlineExams() {
        //Setting current page loading var
        isLoading = true
        //Showing swipe loader on first page
        if (current_page == 1) {
            // The refresh spinner is shown and hidden only for page 1; later pages rely on the
            // adapter's loading row.
            val swipe = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            swipe.setRefreshing(true)
        }
        // Any no-data message left from an earlier empty result is hidden while the new request
        // runs.
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        //API retrofit Call
        val retrofit = context?.let { APIClient.instance!!.getClient(it) }
        val apii = retrofit!!.create(APIInterface::class.java)
        // The request carries the student's id and the page number held in current_page.
        val data = apii.getOnlineExamsStudent(selected_student.id , current_page)
        data.enqueue(object : Callback<APIInterface.Model.OnlineExamsPaginatedResult> {
            override fun onResponse(call: Call<APIInterface.Model.OnlineExamsPaginatedResult>, response: Response<APIInterface.Model.OnlineExamsPaginatedResult>) {
                // Hiding the swipe loader
                if (current_page == 1) {
                    val swipe = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    if (swipe != null) {
                        swipe.setRefreshing(false)
                    }
                }
                //Setting loading status to false
                isLoading = false
                if (response.isSuccessful()) {
                    if (response.body()!!.success == true) {
                        onlineExams = response.body()!!.data.data
                        page_count = response.body()!!.data.page_count
                        // current_page is taken from the server, so the next scroll continues from
                        // the page that was actually returned.
                        current_page = response.body()!!.data.current_page
                        last_page = response.body()!!.data.last_page
                        // Paging ends on the last page or on a short page; with page_count 10, a
                        // page of 7 exams sets isLastPage even when last_page is higher.
                        if(current_page == last_page || onlineExams.size < page_count){
                            isLastPage = true
                            mAdapter.hasLoading = false
                        }
                        else
                        {
                            // hasLoading is set before addData, so the loading row goes in at the
                            // old end and the new exams are then inserted ahead of it.
                            mAdapter.hasLoading = true
                        }
                        mAdapter.addData(onlineExams)
                        // The no-data text appears only when nothing has been loaded at all and no
                        // more pages remain.
                        if (mAdapter.getCount() == 0 && isLastPage) {
                            val textViewName = requireView().findViewById<TextView>(R.id.textViewNoData)
                            if (textViewName != null) {
                                textViewName.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        // A response whose success flag is not true stops further paging.
                        isLastPage = true

                        // Showing no data message
                        if (mAdapter.getCount() == 0) {
                            val textViewName = requireView().findViewById<TextView>(R.id.textViewNoData)
                            if (textViewName != null) {
                                textViewName.visibility = View.VISIBLE
                            }
                        }
                    }
                } else {
                    //Server response not successful
                    if (mAdapter.getCount() == 0) {
                        // Showing no data message
                        val textViewName =
                            requireView().findViewById<TextView>(R.id.textViewNoData)
                        if (textViewName != null) {
                            textViewName.visibility = View.VISIBLE
                        }
                    }
                }
            }

            // On a failed request the spinner and loading flag are cleared and the list keeps what
            // it already had; the error toast is shown only while the fragment still has a
            // context.
            override fun onFailure(call: Call<APIInterface.Model.OnlineExamsPaginatedResult>, t: Throwable) {
                // Hiding the swipe loader
                if (current_page == 1) {
                    val swipe = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    if (swipe != null) {
                        swipe.setRefreshing(false)
                    }
                }
                //Setting loading status to false
                isLoading = false

                // Showing Error Message
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                call.cancel()
            }
        })
    }


    /**
     * Implemented in setupRecylerView and passed to the adapter, which calls it with the tapped
     * exam.
     */
    interface OnListClickListener {
        fun onListClick(item: OnlineExamModel)
    }
}
