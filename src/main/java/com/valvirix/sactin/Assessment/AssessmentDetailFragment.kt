/*
 * Shows one assessment, passed in the arguments under "exam", and lists the answers students
 * submitted for it. onCreateView only inflates the layout. onViewCreated fills the header from the
 * model, then asks the API for the answers by the assessment's id. On reply it builds a
 * one-line-per-answer list, and a tap on a row opens that answer's address through ACTION_VIEW.
 * The click listener captures the same answers list the adapter was built from, so a row's
 * position indexes straight into it.
 */
package com.valvirix.sactin.Assessment

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** A teacher's assessment (argument `exam`) and the answers its students sent; a tap on one opens its answer sheet. */
class AssessmentDetailFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_assessment_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        val exam = requireArguments().getSerializable("exam") as AssessmentModel
        view.findViewById<TextView>(R.id.textViewTitle).text = exam.vchr_assessment_title
        view.findViewById<TextView>(R.id.textViewSubject).text =
            exam.subject.subject_name + " | " + exam.classes.class_name + " " + exam.division.division_name
        view.findViewById<TextView>(R.id.textViewStatus).text = exam.date_start_date + " - " + exam.date_end_date
        view.findViewById<TextView>(R.id.tv_mark).text = "Mark: " + exam.int_exam_total_mark

        val api = APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java)
        api.getAssessmentAnswers(exam.id).enqueue(object : Callback<APIInterface.Model.AssessmentAnswersResult> {
            override fun onResponse(call: Call<APIInterface.Model.AssessmentAnswersResult>,
                                    response: Response<APIInterface.Model.AssessmentAnswersResult>) {
                // A reply without a body, such as an HTTP error, returns here and leaves the list
                // and the no-data label as the layout inflated them.
                val answers = response.body()?.data ?: return
                view.findViewById<View>(R.id.textViewNoData).visibility = if (answers.isEmpty()) View.VISIBLE else View.GONE
                val list = view.findViewById<ListView>(R.id.listViewAnswers)
                // Each row is roll number, name with its first letter capitalised, then created_at
                // in brackets: roll 12 and name "anu" give "12. Anu (" + created_at + ")".
                list.adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1, answers.map {
                    it.roll_number + ". " + SMSUtils.CapitaliseFirst(it.student_name) + " (" + it.created_at + ")"
                })
                list.setOnItemClickListener { _, _, position, _ ->
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(answers[position].assessment_answer)))
                }
            }

            override fun onFailure(call: Call<APIInterface.Model.AssessmentAnswersResult>, t: Throwable) {
                // context is null once the fragment is detached, so a failure that arrives late
                // shows no toast.
                context?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show() }
            }
        })
    }
}
