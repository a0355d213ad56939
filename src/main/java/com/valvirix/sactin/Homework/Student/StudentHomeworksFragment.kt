/*
 * Shows the homework of one student. onActivityCreated reads the StudentModel stored under
 * selected_student in the arguments and requests that student's homework. The retry button and
 * swipe-to-refresh send the same request again. getHomeworks hides the empty and error views,
 * starts the refresh spinner and enqueues the request with a HomeworksCallback built from this
 * fragment.
 */
package com.valvirix.sactin.Homework.Student

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Homework.HomeWorkModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

class StudentHomeworksFragment : Fragment() {
    lateinit var selected_student: StudentModel
    var selected_student_id: Int = -1
    var student_name: String = ""
    internal var mValues: ArrayList<HomeWorkModel> = ArrayList<HomeWorkModel>()
    private var childrenList: ArrayList<StudentModel> = ArrayList<StudentModel>()



    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_student_homeworks, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // With no arguments, nothing is loaded, and the retry and refresh controls get no
        // listeners.
        if(arguments == null)
            return

        val bundle = arguments
        // selected_student is lateinit. It is assigned here, before any listener that reads its id
        // is attached.
        selected_student = bundle!!.getSerializable("selected_student") as StudentModel
        getHomeworks(selected_student.id)

        requireView().findViewById<Button>(R.id.buttonRetry).setOnClickListener {
            getHomeworks(selected_student.id)
        }

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
            setOnRefreshListener {
                getHomeworks(selected_student.id)
            }
        }

    }

    internal lateinit var mAdapter: HomeWorkStudentAdapter

    internal var listener: OnListClickListener? = null
    private fun getHomeworks(students_id: Int) {
        requireView().findViewById<TextView>(R.id.textViewNoData)?.apply { visibility = View.GONE }
        requireView().findViewById<View>(R.id.layout_no_network)?.apply { visibility = View.GONE }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)?.apply { isRefreshing = true }

        // activity is null once the fragment is detached, and then the !! throws. So this may only
        // run while the fragment is attached.
        activity?.let {
            APIClient.getInstance()!!.getClient(it)
        }!!.create(APIInterface::class.java)
            .getStudentHomeworks(students_id)
            .enqueue(HomeworksCallback(this))

    }


    interface OnListClickListener {
        fun onListClick(item: HomeWorkModel, position: Int)
    }

    companion object {

        fun newInstance(): StudentHomeworksFragment {
            return StudentHomeworksFragment()
        }
    }
}
