/*
 * Reads a MarksModel from the fragment arguments under "selected_marklist", shows its batch, exam
 * and subject names in the host activity's title views, then requests that mark list's rows by its
 * pk_id. The Retrofit callback hides the progress bar, replaces studentList with the response data
 * on success and rebuilds the list through setupRecyclerView; on failure it only shows an error
 * toast. A remark click passed in through OnListClickListener opens a dialog showing that
 * student's remark. selected_marklist must be assigned in onActivityCreated before setUpToolBar
 * and getStudentMarks run, since both read it.
 */
package com.valvirix.sactin.Exam.Teacher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.view.ViewCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetStudentListExamMarkResult
import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ViewSubjectMarkFragment : Fragment() {
    /**
     * Cleared at the start of each request and then replaced wholesale by the response data, not
     * merged into.
     */
    var studentList: ArrayList<MarksModel> = ArrayList()
    /**
     * Kept across rebuilds so the same divider can be removed before it is added again, which
     * keeps one divider decoration attached however often the list is rebuilt.
     */
    var itemDecoration: DividerItemDecoration? = null
    /**
     * Copied from the first row of a non-empty response; stays "0" when the list comes back empty.
     */
    var total_mark: String = "0"
    lateinit var mAdapter: ViewSubjectMarksAdapter
    lateinit var selected_marklist: MarksModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_view_subject_mark_teacher, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // With no arguments the method returns here, so the toolbar, the list and the request are
        // never set up.
        if (arguments == null) {
            return
        } else {
            // The "selected_marklist" key must hold a MarksModel, because the cast expects a
            // non-null value of that type.
            selected_marklist = arguments!!.getSerializable("selected_marklist") as MarksModel
        }

        setUpToolBar()
        ViewCompat.setNestedScrollingEnabled(requireView().findViewById<RecyclerView>(R.id.recyclerView), false)
        // Loading starts only after the toolbar is filled, and the rows are keyed by the selected
        // mark list's pk_id.
        getStudentMarks(selected_marklist.pk_id)

        requireView().findViewById<Toolbar>(R.id.toolbarLayout).setNavigationOnClickListener {
            activity?.onBackPressed()
        }
    }

    private fun setUpToolBar() {
        if (activity == null) return
        val activity = activity!!
        // These views are looked up in the host activity, not in the fragment's layout, so the
        // activity must supply them.
        val textViewTitleBatch = activity.findViewById<TextView>(R.id.textViewTitleBatch)
        val textViewTitle = activity.findViewById<TextView>(com.valvirix.sactin.stthomaskuruppampady.R.id.textViewTitle)
        val textViewTitleSubject = activity.findViewById<TextView>(R.id.textViewTitleSubject)
        textViewTitleBatch.visibility = View.VISIBLE
        textViewTitleSubject.visibility = View.VISIBLE

        textViewTitleBatch.text = selected_marklist.batchname
        textViewTitle.text = selected_marklist.exam_name
        textViewTitleSubject.text = selected_marklist.subject_name
    }

    private fun setupRecyclerView() {
        if (activity == null) return
        val activity = activity!!

//------- Update OnListClick Listener Section ---------------------//

        val mOnListClickListener = object : OnListClickListener {
            override fun onListClick(item: MarksModel) {
            }

            override fun onRemarkClick(item: MarksModel, adapter_position: Int) {
                showRemarkDialog(item, adapter_position)
            }

        }
        // An empty list shows the no-data text. Otherwise the total mark shown is the first row's
        // total_mark.
        if (studentList.size == 0) {
            requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
            total_mark = studentList[0].total_mark
            requireView().findViewById<TextView>(R.id.textViewTotalMark).text =
                studentList[0].total_mark
        }
//------- setup recyclerview UI Section--------------------//
        mAdapter = ViewSubjectMarksAdapter(studentList, mOnListClickListener)
        requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutManager =
            LinearLayoutManager(this.activity, LinearLayoutManager.VERTICAL, false)
        //divider
        if (itemDecoration != null) {
            requireView().findViewById<RecyclerView>(R.id.recyclerView)
                .removeItemDecoration(itemDecoration!!)
        } else {
            itemDecoration = DividerItemDecoration(activity, DividerItemDecoration.VERTICAL)
            itemDecoration!!.setDrawable(resources.getDrawable(R.drawable.table_divider))
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView)
            .addItemDecoration(itemDecoration!!)

        //Set adapter
        requireView().findViewById<RecyclerView>(R.id.recyclerView).adapter = mAdapter

    }

    private fun getStudentMarks(marklist_id: Int) {
        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        studentList.clear()
        // Requires an attached activity, since the non-null assertion throws when activity is
        // null.
        val apiInterface: APIInterface = activity?.let { APIClient.instance!!.getClient(it) }!!
            .create(APIInterface::class.java)
        apiInterface.getMarksToEdit(marklist_id)
            .enqueue(object : Callback<GetStudentListExamMarkResult?> {
                override fun onResponse(
                    call: Call<GetStudentListExamMarkResult?>,
                    response: Response<GetStudentListExamMarkResult?>
                ) {
                    // The response can arrive after the view is destroyed. Returning here keeps
                    // requireView from throwing.
                    if (view == null) return
                    requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                        View.GONE
                    if (response.isSuccessful) {
                        // An unsuccessful response leaves the cleared, empty list, so the rebuild
                        // below shows the no-data text.
                        studentList = response.body()!!.data
                    }
                    setupRecyclerView()

                }

                override fun onFailure(
                    call: Call<GetStudentListExamMarkResult?>,
                    t: Throwable
                ) {
                    // This has the same guard as onResponse: the UI is touched only while a view
                    // exists.
                    view?.let {
                        requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                            View.GONE
                        Toasty.error(
                            activity!!, R.string.no_network_message,
                            Toast.LENGTH_SHORT, true
                        ).show()
                    }
                }

            })
    }

    companion object {
        /**
         * Returns a fragment with no arguments, so onActivityCreated returns early unless the
         * caller sets arguments first.
         */
        fun newInstance() = ViewSubjectMarkFragment().apply {}

    }

    /**
     * Passed to ViewSubjectMarksAdapter. Only onRemarkClick does anything in this fragment.
     */
    interface OnListClickListener {
        fun onListClick(item: MarksModel)
        fun onRemarkClick(item: MarksModel, adapter_position: Int)
    }

    fun showRemarkDialog(student: MarksModel, adapter_position: Int) {

        // Does nothing when no activity is attached. Otherwise it fills the dialog_view_remark
        // layout with the student's text_remarks.
        activity?.let {
            val v = LayoutInflater.from(it).inflate(R.layout.dialog_view_remark, null)
            val builder = AlertDialog.Builder(it).setView(v)

            val dialog = builder.show()
            // The window is read after show(), and the dialog asks for the soft keyboard to be
            // visible when it opens.
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)

            val textViewRemark: TextView = v.findViewById(R.id.textViewRemark)
            textViewRemark.text = student.text_remarks
        }
    }
}
