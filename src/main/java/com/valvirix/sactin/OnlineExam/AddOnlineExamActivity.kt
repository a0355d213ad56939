/*
 * Creates or edits a teacher's online exam. onCreate fills the form from the "exam" extra when
 * present, loads the teacher's subjects into the spinner and, for an existing exam, loads its
 * questions. Saving posts the form with the chosen subject's teacher_subject_id and the exam id,
 * which is null for a new exam. The exam the server returns then replaces exam, and its questions
 * are listed. getQuestions also refreshes that list after a question is added.
 */
package com.valvirix.sactin.OnlineExam

import android.os.Bundle
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** A teacher's online exam (extra `exam`, or none for a new one): its details for one of the teacher's
 *  subjects, and, once saved, its questions, to which AddQuestionFragment adds. */
open class AddOnlineExamActivity : AppCompatActivity() {
    /**
     * Null until an exam is passed in or first saved. Its id goes with every save and is required
     * by the question calls.
     */
    var exam: OnlineExamModel? = null
    private var subjects = ArrayList<SubjectModel>()
    /**
     * Built on first use, once the activity can serve as a context, and then reused for every
     * request here.
     */
    private val api by lazy { APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_online_exam)
        exam = intent.getSerializableExtra("exam") as OnlineExamModel?
        exam?.let {
            title = it.online_exam_title
            findViewById<EditText>(R.id.editTextTitle).setText(it.online_exam_title)
            findViewById<EditText>(R.id.editTextTotalMarks).setText(it.total_marks)
            findViewById<EditText>(R.id.editTextExamDate).setText(it.online_exam_date)
            findViewById<EditText>(R.id.editTextSubmitDate).setText(it.online_exam_submit_date)
            findViewById<CheckBox>(R.id.checkBoxPublish).isChecked = it.publish_status == 1
            getQuestions()
        }
        getSubjects()
        findViewById<Button>(R.id.buttonSave).setOnClickListener { save() }
        // getQuestions makes this button visible and runs only once exam is set, either from
        // onCreate or after a successful save; this handler relies on that with exam!!.
        findViewById<Button>(R.id.buttonAddQuestion).setOnClickListener {
            val fragment = AddQuestionFragment()
            // The fragment receives the exam id. It is added over the form with a back-stack
            // entry, so Back removes it.
            fragment.arguments = Bundle().apply { putInt("online_exam_id", exam!!.id) }
            supportFragmentManager.beginTransaction().add(R.id.fragment_container, fragment).addToBackStack(null).commit()
        }
    }

    private fun getSubjects() {
        api.getTeacherSubjectList().enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult> {
            override fun onResponse(call: Call<APIInterface.Model.TeacherSubjectResult>, response: Response<APIInterface.Model.TeacherSubjectResult>) {
                // With no body, subjects stays as it was and the spinner gets no adapter;
                // otherwise the new list replaces subjects, and the spinner rows follow its order.
                subjects = response.body()?.data ?: return
                val spinner = findViewById<Spinner>(R.id.spinnerSubject)
                spinner.adapter = ArrayAdapter(this@AddOnlineExamActivity, android.R.layout.simple_spinner_dropdown_item,
                    subjects.map { SMSUtils.CapitaliseFirst(it.subject_name) + " | " + it.class_name + " " + it.division_name })
                // For an existing exam, selects the row whose subject, class and division ids all
                // equal the exam's.
                exam?.let { e -> spinner.setSelection(subjects.indexOfFirst { it.id == e.subject_id && it.class_id == e.class_id && it.division_id == e.division_id }) }
            }

            override fun onFailure(call: Call<APIInterface.Model.TeacherSubjectResult>, t: Throwable) = noNetwork()
        })
    }

    private fun save() {
        // Nothing is sent when no subject row is selected, for example before the subject list has
        // loaded.
        val subject = subjects.getOrNull(findViewById<Spinner>(R.id.spinnerSubject).selectedItemPosition) ?: return
        // Reads a field's text and trims it; empty fields are sent as empty strings, with no check
        // here.
        fun text(id: Int) = findViewById<EditText>(id).text.toString().trim()
        api.saveOnlineExam(exam?.id, subject.teacher_subject_id, text(R.id.editTextTitle), text(R.id.editTextTotalMarks),
            text(R.id.editTextExamDate), text(R.id.editTextSubmitDate), if (findViewById<CheckBox>(R.id.checkBoxPublish).isChecked) 1 else 0)
            .enqueue(object : Callback<APIInterface.Model.OnlineExamResult> {
                override fun onResponse(call: Call<APIInterface.Model.OnlineExamResult>, response: Response<APIInterface.Model.OnlineExamResult>) {
                    val body = response.body()
                    // A missing body and a body with success false are both reported; the second
                    // case shows the server's message.
                    if (body == null || !body.success) {
                        Toasty.error(this@AddOnlineExamActivity, body?.message ?: "Failed to save", Toast.LENGTH_SHORT, true).show()
                        return
                    }
                    Toasty.success(this@AddOnlineExamActivity, body.message, Toast.LENGTH_SHORT, true).show()
                    // From here on, every save sends this exam's id, and the Add Question button
                    // has an exam to pass on.
                    exam = body.data
                    title = body.data.online_exam_title
                    // RESULT_OK tells the caller that something was saved, even if the teacher
                    // keeps editing afterwards.
                    setResult(RESULT_OK)
                    getQuestions()
                }

                override fun onFailure(call: Call<APIInterface.Model.OnlineExamResult>, t: Throwable) = noNetwork()
            })
    }

    /** Lists the exam's questions (again, after one is added) and lets the teacher add more. */
    fun getQuestions() {
        findViewById<View>(R.id.buttonAddQuestion).visibility = View.VISIBLE
        api.getOnlineExamQuestions(exam!!.id, null).enqueue(object : Callback<APIInterface.Model.QuestionListResult> {
            override fun onResponse(call: Call<APIInterface.Model.QuestionListResult>, response: Response<APIInterface.Model.QuestionListResult>) {
                val questions = response.body()?.data ?: return
                findViewById<ListView>(R.id.listViewQuestions).adapter =
                    ArrayAdapter(this@AddOnlineExamActivity, android.R.layout.simple_list_item_1, questions)
            }

            override fun onFailure(call: Call<APIInterface.Model.QuestionListResult>, t: Throwable) = noNetwork()
        })
    }

    /**
     * The single error toast for a network failure of any of the three requests.
     */
    private fun noNetwork() = Toasty.error(this, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
}
