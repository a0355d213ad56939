/*
 * Shows the exam types fetched from the server and lets a teacher pick one, then navigates to mark
 * entry carrying that exam type and the subject received in the arguments. onActivityCreated reads
 * the subject, sets the toolbar, wires swipe-to-refresh and starts a fetch when the list is empty.
 * getAllExamTypes clears the list and enqueues a Retrofit call. On success the callback swaps in
 * the response list and rebuilds the adapter through setupRecyclerView. On failure it shows an
 * adapter without a click listener and an error toast.
 */
package com.valvirix.sactin.Exam.ClassTeacher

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
import com.valvirix.sactin.Exam.ExamTypeModel
import com.valvirix.sactin.Exam.OnExamTypeListClickListener
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChooseExamTypesTeacherFragment : Fragment() {

    /**
     * Kept across onCreateView calls, so returning to this fragment reuses the inflated view
     * hierarchy instead of inflating a new one.
     */
    var mview: View? = null
    /**
     * Set from the "subject" argument; the click handler forwards it, so it must be set before any
     * row is tapped.
     */
    lateinit var selected_subject : SubjectModel
    lateinit var mAdapter: ExamTypesTeacherAdapter
    /**
     * Emptied at the start of every fetch and replaced by the response data on success.
     */
    var examTypeList = ArrayList<ExamTypeModel>()

    /**
     * Slide animations used only for the navigation to the mark entry screen.
     */
    val options: NavOptions = navOptions {
        anim {
            enter = R.anim.side_in_left
            exit = R.anim.slide_out_left
            popEnter = R.anim.slide_in_right
            popExit = R.anim.slide_out_right
        }
    }

    override
    fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        if (mview == null) {
            mview = inflater.inflate(R.layout.fragment_choose_exam_types, container, false)
        }
        return mview
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Without arguments nothing is set up, so selected_subject stays uninitialised and no
        // fetch starts.
        if(arguments == null)
            return
        selected_subject = requireArguments().getSerializable("subject") as SubjectModel

        setUpToolBar()

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener {
            getAllExamTypes()
        }

        // A fragment coming back from the back stack that still holds its list skips the network
        // call.
        if(examTypeList.size == 0)
            getAllExamTypes()
    }

    private fun setUpToolBar() {
        //Change toolbar title
        val activity = activity
        if (activity != null) {
            val toolbarExamType = activity.findViewById<TextView>(com.valvirix.sactin.stthomaskuruppampady.R.id.textViewExamType)
            val toolbarSubject = activity.findViewById<TextView>(com.valvirix.sactin.stthomaskuruppampady.R.id.textViewSubjectName)
            val toolbarTitle = activity.findViewById<TextView>(R.id.textViewToolbarTitle)
            // Hides the exam type and subject labels and blanks their text, leaving only the title
            // shown.
            toolbarExamType.visibility = View.GONE
            toolbarSubject.visibility = View.GONE
            toolbarExamType.text = ""
            toolbarSubject.text = ""
            toolbarTitle.text = "Choose Examination"
        }
    }

    private fun setupRecyclerView() {
        //init recyclerview adapter
        val onExamTypeListClickListener: OnExamTypeListClickListener = object :
            OnExamTypeListClickListener {
            // Sends both the tapped exam type and the subject under the keys "exam_type" and
            // "subject".
            override fun onListClick(item: ExamTypeModel) {
                val bundle = Bundle()
                bundle.putSerializable("exam_type", item)
                bundle.putSerializable("subject", selected_subject)
                findNavController().navigate(
                    R.id.action_ChooseExamTypesTeacherFragment_to_AddMarkFragment,
                    bundle,
                    options
                )
            }
        }

        // An empty list shows the no-data text; getAllExamTypes hides it again before each fetch.
        if(examTypeList.size == 0){
            val textViewNoData = requireView().findViewById<TextView>(R.id.textViewNoData)
            textViewNoData?.setVisibility(View.VISIBLE)
        }

        // A new adapter is built around the current list each time rather than notifying an
        // existing one.
        mAdapter = ExamTypesTeacherAdapter(examTypeList, onExamTypeListClickListener)
        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView?.setLayoutManager(LinearLayoutManager(context, RecyclerView.VERTICAL, false))
        val dataView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        dataView?.setAdapter(mAdapter)
    }

    private fun getAllExamTypes() {
        // The spinner shown here is cleared in both callbacks.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
        requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        examTypeList.clear()
        val activity = activity
        val retrofit = activity?.let {
            APIClient.getInstance()!!
                .getClient(it)
        }
        val apiInterface = retrofit!!.create(APIInterface::class.java)
        val call = apiInterface.allExamTypes

        call.enqueue(object : Callback<APIInterface.Model.ExamTypeResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.ExamTypeResult>,
                response: Response<APIInterface.Model.ExamTypeResult>
            ) {
                // The response can arrive after the view is destroyed; returning early keeps
                // requireView from throwing.
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                if (response.isSuccessful) {
                    // The list reference is replaced, not filled, so setupRecyclerView must run to
                    // hand the new list to a new adapter. On an unsuccessful response the list
                    // stays empty from the clear above, and the no-data text appears.
                    examTypeList = response.body()!!.data
                }
                setupRecyclerView()
            }

            override fun onFailure(call: Call<APIInterface.Model.ExamTypeResult>, t: Throwable) {
                if (view != null) {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    // The list was cleared before the call, and the adapter has no click listener,
                    // so tapping a row does nothing.
                    requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter =
                        ExamTypesTeacherAdapter(examTypeList, null)
                    Toasty.error(requireActivity(), R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            }
        })
    }

    companion object {
        /**
         * Returns a fragment with no arguments; onActivityCreated returns early unless arguments
         * are set before it runs.
         */
        fun newInstance(): ChooseExamTypesTeacherFragment {
            return ChooseExamTypesTeacherFragment()
        }
    }
}
