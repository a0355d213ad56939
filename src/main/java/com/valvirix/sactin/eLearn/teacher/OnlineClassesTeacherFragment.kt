/*
 * Shows a subject's classes page by page. getClasses requests current_page for the subject's
 * teacher_subject_id and appends the result, the scroll listener advances the page near the end,
 * and pull-to-refresh clears the adapter and starts again from page 1. isLoading and isLastPage
 * are the state the scroll listener reads to decide whether to load more. Deleting a class removes
 * its row locally instead of reloading.
 */
package com.valvirix.sactin.eLearn.teacher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetSubjectOnlineClassResult
import com.valvirix.sactin.Common.PaginationScrollListener
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The classes of a teacher's subject ("selected_subject"), a page at a time: a tap opens one, the more button deletes one. */
class OnlineClassesTeacherFragment : Fragment() {
    private lateinit var selected_subject: SubjectModel
    private lateinit var mAdapter: TeacherSubjectOnlineClassesAdapter
    /**
     * Pages are 1-based, and the counter is advanced before the request for the next page.
     */
    private var current_page = 1
    private var isLastPage = false
    /**
     * True from the start of a request until its response or failure arrives.
     */
    private var isLoading = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_student_online_class_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireArguments throws if the fragment was created without arguments.
        selected_subject = requireArguments().getSerializable("selected_subject") as SubjectModel
        mAdapter = TeacherSubjectOnlineClassesAdapter(object : OnListClickListener {
            override fun onListClick(item: OnlineClassModel) = OnlineClassListTeacherActivity.open(requireActivity(), item)

            override fun onMoreClicked(item: OnlineClassModel, position: Int, imageView: ImageView?) =
                OnlineClassListTeacherActivity.confirmDelete(requireActivity(), item) { mAdapter.removeValue(position) }
        })
        val layoutManager = LinearLayoutManager(context)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = mAdapter
        recyclerView.addOnScrollListener(object : PaginationScrollListener(layoutManager) {
            override fun isLastPage() = isLastPage
            override fun isLoading() = isLoading
            override fun loadMoreItems() {
                // E.g. after page 1 has loaded, the next request asks for page 2.
                current_page += 1
                getClasses()
            }
        })
        view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            // Clearing the adapter and resetting both counters first makes the reload begin from
            // page 1 with an empty list.
            mAdapter.clearData()
            isLastPage = false
            current_page = 1
            getClasses()
        }
        getClasses()
    }

    private fun getClasses() {
        isLoading = true
        APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java)
            .getTeacherSubjectOnlineClasses(selected_subject.teacher_subject_id, current_page)
            .enqueue(object : Callback<GetSubjectOnlineClassResult> {
                override fun onResponse(call: Call<GetSubjectOnlineClassResult>, response: Response<GetSubjectOnlineClassResult>) {
                    // A response that arrives after the view was destroyed is ignored.
                    val view = view ?: return
                    view.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    isLoading = false
                    val page = response.body()?.data
                    if (response.isSuccessful && page != null) {
                        // E.g. current_page 2 of last_page 3 keeps loading on and leaves the
                        // loading row shown; 3 of 3 marks the last page and drops the row.
                        isLastPage = page.current_page >= page.last_page
                        mAdapter.hasLoading = !isLastPage
                        mAdapter.addData(page.data)
                    }
                    // Checked after every response, so an unsuccessful one on an empty list still
                    // shows the no-data label.
                    view.findViewById<View>(R.id.textViewNoData).visibility = if (mAdapter.count == 0) View.VISIBLE else View.GONE
                }

                override fun onFailure(call: Call<GetSubjectOnlineClassResult>, t: Throwable) {
                    isLoading = false
                    view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                    // The toast needs a context, so a detached fragment skips it.
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                }
            })
    }

    interface OnListClickListener {
        fun onListClick(item: OnlineClassModel)
        fun onMoreClicked(item: OnlineClassModel, position: Int, imageView: ImageView?)
    }
}
