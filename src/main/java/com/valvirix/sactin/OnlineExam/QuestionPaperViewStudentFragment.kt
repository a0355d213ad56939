/*
 * Lists the question paper of OnlineExamStudentActivity's exam with the student's answers, under
 * the exam's title, subject and submit time, all read from that activity's static fields. A tap
 * opens AnswerQuestionFragment with the question, the student id and the question's position. On
 * return, onActivityCreated runs again; if the companion holds an answered question, it replaces
 * the entry at its position and the list is shown without a new request. The companion's answer is
 * used once and then cleared.
 */
package com.valvirix.sactin.OnlineExam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.TextView
import android.widget.Toast

import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.navigation.navOptions

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The question paper of OnlineExamStudentActivity's exam with the student's answers; a tap answers a question
 *  in AnswerQuestionFragment, which hands the answered question back through the companion. */
class QuestionPaperViewStudentFragment : Fragment() {
    /**
     * Outlives the view while another screen is on top, so a return shows the kept list; each
     * fetch replaces it whole.
     */
    private var questions = ArrayList<QuestionModel>()

    companion object {
        // Set together with answered_position, which must index questions; -1 means no answer is
        // pending.
        var answeredQuestion: QuestionModel? = null
        var answered_position: Int = -1
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_question_paper_student, container, false)

    // after OnlineExamStudentActivity.onCreate, which sets the exam once its layout (this fragment's host) is made
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val view = requireView()
        val exam = OnlineExamStudentActivity.online_exam
        view.findViewById<TextView>(R.id.textViewTitle).text = exam.online_exam_title
        // The submit time goes from "yyyy-MM-dd HH:mm:ss" to a day, month and 12-hour time.
        view.findViewById<TextView>(R.id.textViewSubject).text = SMSUtils.CapitaliseFirst(exam.subject_name) + " | " +
            SMSUtils.changeDateFormat("yyyy-MM-dd HH:mm:ss", "dd MMM, hh:mm a", exam.online_exam_submit_date)
        // The adapter is built over questions, so a list position indexes it directly.
        view.findViewById<ListView>(R.id.listViewQuestions).setOnItemClickListener { _, _, position, _ ->
            findNavController().navigate(R.id.action_questionPaperViewStudentFragment_to_answerQuestionFragment,
                bundleOf("question" to questions[position], "selected_student_id" to OnlineExamStudentActivity.student.id,
                    "question_position" to position), navOptions(AnswerQuestionPaperStudentFragmentOptionsClosure))
        }
        // Applied before the empty check, so a kept list shows the new answer at once.
        answeredQuestion?.let {
            if (questions.isNotEmpty()) questions[answered_position] = it // else the paper comes anew, with the answer
            answeredQuestion = null
        }
        // An empty list means a first visit or an empty paper, and both fetch again.
        if (questions.isEmpty()) getQuestions() else showQuestions()
    }

    private fun showQuestions() {
        // Safe calls: a reply can arrive after the view is destroyed.
        view?.findViewById<View>(R.id.progressBar)?.visibility = View.GONE
        view?.findViewById<ListView>(R.id.listViewQuestions)?.adapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, questions)
    }

    private fun getQuestions() {
        APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java)
            .getOnlineExamQuestions(OnlineExamStudentActivity.online_exam.id, OnlineExamStudentActivity.student.id)
            .enqueue(object : Callback<APIInterface.Model.QuestionListResult> {
                override fun onResponse(call: Call<APIInterface.Model.QuestionListResult>, response: Response<APIInterface.Model.QuestionListResult>) {
                    // Stored even when the view is gone, so the next view uses it; a null body
                    // becomes an empty list.
                    questions = response.body()?.data ?: ArrayList()
                    if (view != null) showQuestions()
                }

                override fun onFailure(call: Call<APIInterface.Model.QuestionListResult>, t: Throwable) {
                    // On failure the progress bar stays and the list stays empty; the toast shows
                    // only while the fragment is attached.
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                }
            })
    }
}
