/*
 * Fetches the temporary exams of the student passed as "selected_student" and lists them, one text
 * row each. The request runs once, from onViewCreated. Its reply fills the ListView, shows or
 * hides the no-data label and binds taps by position to the same exam list, so the tapped exam
 * goes whole to ExamActivity as the "exam" extra. A failed call only shows a network toast.
 */
package com.valvirix.sactin.TempExam

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast

import androidx.fragment.app.Fragment

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** A child's temporary exams (arg `selected_student`); a tap opens the exam's question paper in ExamActivity. */
class MyExamsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_my_exams, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // requireArguments throws when the fragment has no arguments, and the cast fails when
        // "selected_student" is absent or of another type.
        val student = requireArguments().getSerializable("selected_student") as StudentModel
        APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java).getTempExams(student.id)
            .enqueue(object : Callback<APIInterface.Model.TempExamResult> {
                override fun onResponse(call: Call<APIInterface.Model.TempExamResult>, response: Response<APIInterface.Model.TempExamResult>) {
                    // A missing body, as on an error reply, counts as no exams, so the no-data
                    // label shows and the list is empty.
                    val exams = response.body()?.data ?: ArrayList()
                    view.findViewById<View>(R.id.textViewNoData).visibility = if (exams.isEmpty()) View.VISIBLE else View.GONE
                    val list = view.findViewById<ListView>(R.id.listViewExams)
                    // Each row is the subject run through SMSUtils.CapitaliseFirst, then ": " and
                    // the description, then a second line "Submit by" with the submit time turned
                    // from yyyy-MM-dd HH:mm:ss into dd MMM, hh:mm a.
                    list.adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1, exams.map {
                        SMSUtils.CapitaliseFirst(it.subject_name) + ": " + it.exam_description + "\nSubmit by " +
                            SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "dd MMM, hh:mm a", it.exam_submit_date)
                    })
                    // position indexes exams directly, which holds because the adapter rows were
                    // mapped from that list in the same order.
                    list.setOnItemClickListener { _, _, position, _ ->
                        startActivity(Intent(context, ExamActivity::class.java).putExtra("exam", exams[position]))
                    }
                }

                override fun onFailure(call: Call<APIInterface.Model.TempExamResult>, t: Throwable) {
                    // context is null once the fragment is detached, and then no toast is shown.
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                }
            })
    }
}
