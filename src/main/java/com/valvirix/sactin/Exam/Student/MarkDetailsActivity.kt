/*
 * Shows one student's mark in every subject of one exam, as a plain list. The exam comes in the
 * intent and also gives the screen title. Marks are fetched once in onCreate, and each mark
 * becomes one line of text.
 */
package com.valvirix.sactin.Exam.Student

import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetStudentListExamMarkResult
import com.valvirix.sactin.Exam.ExamTypeModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** A child's marks in one exam, subject by subject (started by ExamTypesFragment with "examtype" and "student_id") */
class MarkDetailsActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mark_details)
        // Throws when the "examtype" extra is missing or is not an ExamTypeModel.
        val examType = intent.getSerializableExtra("examtype") as ExamTypeModel
        title = examType.exam_title

        val apiInterface = APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java)
        // A missing "student_id" extra is sent as 0.
        apiInterface.getStudentMarks(intent.getIntExtra("student_id", 0), examType.exam_id)
            .enqueue(object : Callback<GetStudentListExamMarkResult> {
                override fun onResponse(call: Call<GetStudentListExamMarkResult>, response: Response<GetStudentListExamMarkResult>) {
                    // A null body or data gives an empty list, which brings up textViewNoData.
                    val marks = response.body()?.data ?: arrayListOf()
                    val listView = findViewById<ListView>(R.id.listView)
                    listView.emptyView = findViewById(R.id.textViewNoData)
                    // Each row is "subject: mark". An empty mark shows as "-", and any other mark
                    // shows over its total, e.g. mark "45" and total_mark "50" give "Maths: 45 /
                    // 50". Non-empty remarks go on a second line.
                    listView.adapter = ArrayAdapter(this@MarkDetailsActivity, android.R.layout.simple_list_item_1, marks.map {
                        // a mark of "-1" means the student was absent
                        val mark = when (it.mark) { "-1" -> "Absent"; "" -> "-"; else -> "${it.mark} / ${it.total_mark}" }
                        "${it.subject_name}: $mark" + if (it.text_remarks.isNullOrEmpty()) "" else "\n${it.text_remarks}"
                    })
                }

                override fun onFailure(call: Call<GetStudentListExamMarkResult>, t: Throwable) {
                    Toasty.error(this@MarkDetailsActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }
}
