/*
 * Fetches one student's exam types from the server and lists them; tapping an entry opens
 * MarkDetailsActivity with that exam type and the student's id. onActivityCreated reads the
 * student from the fragment arguments and starts the first fetch, and pull-to-refresh repeats it.
 * getExamTypes clears the list, shows the spinner and enqueues the request. When a response
 * arrives, it stops the spinner, takes the new list on success and rebuilds the adapter through
 * setupRecyclerView. On failure, it only stops the spinner and shows an error toast.
 */
package com.valvirix.sactin.Exam.Student

import android.content.Intent
import android.os.Bundle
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
import com.valvirix.sactin.Api.APIInterface.Model.ExamTypeResult
import com.valvirix.sactin.Exam.ExamTypeModel
import com.valvirix.sactin.Exam.OnExamTypeListClickListener
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class ExamTypesFragment : Fragment() {

    companion object {
        fun newInstance(): ExamTypesFragment {
            return ExamTypesFragment()
        }
    }

    lateinit var mAdapter: ExamTypesAdapter
    /**
     * Assigned only when arguments are present, and the refresh listener reads it, so arguments
     * must be supplied before a refresh can run.
     */
    lateinit var selected_student: StudentModel
    /**
     * A successful response replaces this reference rather than filling it, so an adapter built
     * earlier keeps the old list until setupRecyclerView builds a new one.
     */
    var examTypeList = arrayListOf<ExamTypeModel>()
    var student_name: String? = ""
    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_exam_types, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        arguments?.let {
            // The `as` cast throws if the key is missing or holds another type.
            selected_student = it.getSerializable("selected_student") as StudentModel
            getExamTypes(selected_student.id)
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener {
            if (selected_student.id != 0) { getExamTypes(selected_student.id) }
        }
    }

    private fun setupRecyclerView() {
        val mListener = object : OnExamTypeListClickListener {
            override fun onListClick(item: ExamTypeModel) {
                activity?.let {
                    val intent = Intent(it, MarkDetailsActivity::class.java)
                    intent.putExtra("examtype", item)
                    intent.putExtra("student_id", selected_student.id)
                    it.startActivity(intent)
                }
            }
        }

        // The no-data label is hidden at the start of every fetch and shown only here. Because the
        // list is cleared before each request, an unsuccessful response leaves size 0 and shows
        // the label.
        if (examTypeList.size == 0) {
            val textViewNoData = requireView().findViewById<TextView>(R.id.textViewNoData)
            textViewNoData?.visibility = View.VISIBLE
        }
        // A new adapter is built on every fetch result instead of notifying the old one.
        mAdapter = ExamTypesAdapter(examTypeList, mListener)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.recyclerView)?.adapter = mAdapter
    }

    private fun getExamTypes(student_id: Int) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = true
        requireView().findViewById<TextView>(R.id.textViewNoData)?.visibility = View.GONE
        // Clearing first means that only a successful body refills the list.
        examTypeList.clear()
        val retrofit: Retrofit? = activity?.let { APIClient.getInstance()!!.getClient(it) }

        val apiInterface: APIInterface = retrofit!!.create(APIInterface::class.java)
        apiInterface.getExamTypes(student_id).enqueue(object : Callback<ExamTypeResult> {
            override fun onResponse(call: Call<ExamTypeResult>, response: Response<ExamTypeResult>) {
                // The view can be gone by the time the callback runs; requireView would then throw
                // IllegalStateException.
                if (view == null) return
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                if (response.isSuccessful) {
                    // A successful response is assumed to carry a non-null body.
                    examTypeList = response.body()!!.data
                }
                setupRecyclerView()
            }

            override fun onFailure(call: Call<ExamTypeResult>, t: Throwable) {
                // The same guard applies here: nothing is touched once the view is destroyed.
                view?.let {
                    requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.isRefreshing = false
                    Toasty.error(it.context, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            }
        })
    }
}
