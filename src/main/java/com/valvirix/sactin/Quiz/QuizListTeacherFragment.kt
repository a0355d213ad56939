/*
 * Shows a teacher's quizzes as a server-paged list, with pull-to-refresh, scroll-to-load-more, tap
 * to open a quiz, long press to delete one, and a button that leads to quiz creation.
 * onActivityCreated resets the paging state, builds the RecyclerView and its adapter, then
 * requests page 1 through getQuizListTeacher, whose callback appends each page to the adapter.
 * current_page, isLoading and isLastPage are shared by the request callbacks, the refresh listener
 * and the scroll listener. setUpRecyclerView runs before the first fetch because responses reach
 * the list only through mAdapter, and a null adapter would drop them.
 */
package com.valvirix.sactin.Quiz

import android.app.AlertDialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.OnlineExam.ExamListTeacherFragment
import com.valvirix.sactin.R
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton

import es.dmoral.toasty.Toasty

import java.util.ArrayList

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class QuizListTeacherFragment : Fragment() {
    /**
     * Holds only the latest page from the server and is replaced on each success, while the
     * adapter keeps all pages shown so far.
     */
    var quizList = ArrayList<QuizModel>()
    /**
     * Page size reported by the server, compared with the size of the returned page to judge
     * whether more pages may follow.
     */
    var page_count = 0
    /**
     * Page the next request asks for: starts at 1, is raised by loadMoreItems before a fetch,
     * lowered again on failure, and overwritten with the server's value on success.
     */
    var current_page = 1
    var last_page: Int = 0
    var mAdapter: QuizListTeacherAdapter? = null
    /**
     * Once true, the scroll listener stops asking for more pages until a refresh or a fresh view
     * resets it.
     */
    var isLastPage = false
    /**
     * True while a list request is in flight, so the scroll listener does not start a second one.
     */
    var isLoading = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        val view: View = inflater.inflate(R.layout.fragment_quiz_list_teacher, container, false)

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val mToolbar = activity?.findViewById<Toolbar>(com.valvirix.sactin.stthomaskuruppampady.R.id.toolbarLayout)
        mToolbar?.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                activity?.onBackPressed()
            }

        })
        activity?.findViewById<Toolbar>(com.valvirix.sactin.stthomaskuruppampady.R.id.toolbarLayout)?.title = "Quiz"
        // A refresh empties the adapter and resets the paging state so the list is rebuilt from
        // page 1.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    mAdapter?.clearData()
                    isLastPage = false
                    isLoading = false
                    current_page = 1
                    getQuizListTeacher()
                }

            })

        // Fields keep their values when the view is recreated on the same fragment instance, so
        // paging state is reset here before the first load.
        mAdapter?.clearData()
        isLastPage = false
        isLoading = false
        current_page = 1
        setUpRecyclerView()
        getQuizListTeacher()

        requireView().findViewById<ExtendedFloatingActionButton>(R.id.fabAdd)
            .setOnClickListener { findNavController().navigate(R.id.action_quizListTeacherFragment_to_createQuizFragment) }


    }

    private fun getQuizListTeacher() {
        isLoading = true
        // Only the first page shows the refresh spinner; later pages rely on the adapter's loading
        // row toggled by setHasLoading.
        if (current_page == 1) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.let {
                it.isRefreshing = true
            }
        }
        requireView().findViewById<TextView>(R.id.textViewNoData)?.let {
            it.visibility = View.GONE
        }
        context?.let {
            APIClient.getInstance()!!.getClient(it)
        }!!.create(APIInterface::class.java).getQuizListTeacher(
            current_page
        ).enqueue(object : Callback<APIInterface.Model.GetQuizListTeacher> {
            override fun onFailure(call: Call<APIInterface.Model.GetQuizListTeacher>, t: Throwable) {
                // The callback can arrive after the view is destroyed, and requireView() would
                // then throw, so it returns early.
                if (view == null) return
                val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                swipeRefreshLayout?.isRefreshing = false
                isLoading = false
                // Undoes the increment made by loadMoreItems so the next scroll retries the same
                // page; page 1 is never lowered below 1.
                if (current_page > 1) current_page -= 1
                context?.let { context ->
                    Toasty.error(context, R.string.no_network_message, Toast.LENGTH_SHORT, true)
                        .show()
                }
            }

            override fun onResponse(
                call: Call<APIInterface.Model.GetQuizListTeacher>,
                response: Response<APIInterface.Model.GetQuizListTeacher>
            ) {
                if (view == null) return
                if (current_page == 1) {
                    val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    swipeRefreshLayout?.isRefreshing = false
                }
                this@QuizListTeacherFragment.isLoading = false
                if (response.isSuccessful) {
                    response.body()!!.let { body ->
                        if (body.success) {
                            quizList = body.data.data
                            page_count = body.data.page_count
                            current_page = body.data.current_page
                            last_page = body.data.last_page

                            // More pages are expected only when the server's page is not its last
                            // and the page came back full. Example: page_count 10, current_page 2,
                            // last_page 5 and 10 items keeps the loading row; last_page 2, or 7
                            // items, sets isLastPage and hides it.
                            if (current_page != last_page && quizList.size >= page_count) {
                                mAdapter?.setHasLoading(true)
                            } else {
                                isLastPage = true
                                mAdapter?.setHasLoading(false)
                            }
                            // Appends this page to what the adapter already holds; refresh and the
                            // initial load clear it first, so page 1 is not doubled.
                            mAdapter?.addData(quizList)
                            if (mAdapter?.getCount() == 0 && isLastPage) {
                            }
                        }
                    }
                } else {
                    // Only a non-2xx response shows the no-data text; a 2xx body with success
                    // false leaves the list as it is.
                    requireView().findViewById<TextView>(R.id.textViewNoData)?.let {
                        it.visibility = View.VISIBLE
                    }
                }
            }
        })
    }

    fun setUpRecyclerView() {
        val mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTeacher).layoutManager = mLayoutManager
        mAdapter = QuizListTeacherAdapter(object : QuizListTeacherAdapter.OnListClickListener {
            override fun onListClick(item: QuizModel) {
                val bundle = Bundle()
                // Passes the whole QuizModel as a Serializable under the key "Quiz" to the
                // question view screen.
                bundle.putSerializable("Quiz",item)
                findNavController().navigate(R.id.action_quizListTeacherFragment_to_quizQuestionViewFragment,bundle)
            }

            // Long press asks for confirmation, and only "Yes" calls deleteQuiz with the item's id
            // and the adapter position captured here.
            override fun onListLongPress(item: QuizModel,pos:Int) {
                val builder = activity?.let { AlertDialog.Builder(it) }
                builder!!.apply {
                    setMessage("Are you sure you want to delete?").setTitle("Delete !")
                    setPositiveButton("Yes", DialogInterface.OnClickListener { dialog, id ->
                        deleteQuiz(item.id, pos)
                    })
                    setNegativeButton("No", DialogInterface.OnClickListener { dialog, id ->
                    })
                }
                builder.create().show()
            }

        })

        requireView().findViewById<RecyclerView>(R.id.recyclerViewTeacher)?.let { it.adapter = mAdapter }
        requireView().findViewById<RecyclerView>(R.id.recyclerViewTeacher)
            .addOnScrollListener(object : PaginationScrollListener(mLayoutManager) {
                // Exposes the fragment's flags to the pagination listener so it can tell when the
                // list has ended or a request is already running.
                override fun isLastPage(): Boolean {
                    return isLastPage
                }

                override fun isLoading(): Boolean {
                    return isLoading
                }

                // Marks loading and moves to the next page before fetching, since
                // getQuizListTeacher requests whatever current_page holds.
                override fun loadMoreItems() {
                    isLoading = true
                    current_page += 1
                    getQuizListTeacher()
                }

            })

    }

    /**
     * Deletes a quiz on the server and removes the row at pos from the adapter only when the
     * body's status is "success"; any other outcome leaves the list unchanged and shows the
     * server's message, a generic failure text or a network error.
     */
    fun deleteQuiz(quizId:Int,pos:Int) {
        context?.let {
            APIClient.getInstance()!!.getClient(it)
        }!!.create(APIInterface::class.java).deleteQuiz(quizId)
            .enqueue(object: Callback<APIInterface.Model.DeleteQuizList> {
                override fun onFailure(call: Call<APIInterface.Model.DeleteQuizList>, t: Throwable) {
                    context?.let { context ->
                        Toasty.error(context, R.string.no_network_message, Toast.LENGTH_SHORT, true)
                                .show()
                    }
                }

                override fun onResponse(
                        call: Call<APIInterface.Model.DeleteQuizList>,
                        response: Response<APIInterface.Model.DeleteQuizList>
                ) {
                    if (response.isSuccessful)
                    {
                        response.body()!!.let {
                            // Success is judged by the status string, not the HTTP code alone; a
                            // 2xx reply with another status shows the server's message instead.
                            if (it.status== "success")
                            {
                               mAdapter?.removeQuiz(pos)
                                context?.let { context ->
                                    Toasty.success(context, it.message, Toast.LENGTH_SHORT).show()
                                }

                            }
                            else
                            {
                                Toast.makeText(context, it.message, Toast.LENGTH_SHORT).show()

                            }

                        }
                    }
                    else
                    {
                        Toast.makeText(context, "Failed to delete", Toast.LENGTH_SHORT).show()
                    }
                }


            })
    }

    companion object {
        var shouldReload = false

        /**
         * Builds the fragment with no arguments; its paging state starts from the field defaults.
         */
        fun newInstance(): QuizListTeacherFragment {
            return QuizListTeacherFragment()
        }
    }
}
