/*
 * Builds a student's e-learning home from one getStudentELearn request made in onCreate. On
 * success, show fills three RecyclerViews through the list helper: today's classes in a horizontal
 * row, the schedule as a vertical list, and the subjects in a three-column grid. Each tap opens
 * another activity with the student as an extra, plus the class or subject where one applies. An
 * error reply or a failure shows a toast and leaves the lists empty.
 */
package com.valvirix.sactin.eLearn.student

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.StudentELearnResult
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** A child's e-learning home ("selected_student"): today's classes (a live one is watched over WebRTC), the classes to
 *  come with all classes behind "view all", and the child's subjects, each opening its subject home. */
class ELearnStudentActivity : AppCompatActivity() {
    /**
     * Set in onCreate before the request goes out, and read by every click handler.
     */
    private lateinit var selected_student: StudentModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_elearn_student)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        selected_student = intent.getSerializableExtra("selected_student") as StudentModel
        APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java).getStudentELearn(selected_student.id)
            .enqueue(object : Callback<StudentELearnResult> {
                override fun onResponse(call: Call<StudentELearnResult>, response: Response<StudentELearnResult>) {
                    // A successful reply must carry a body, or the !! throws.
                    if (response.isSuccessful) show(response.body()!!)
                    else Toasty.error(this@ELearnStudentActivity, response.message(), Toast.LENGTH_SHORT, true).show()
                }

                override fun onFailure(call: Call<StudentELearnResult>, t: Throwable) {
                    Toasty.error(this@ELearnStudentActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }

    private fun show(home: StudentELearnResult) {
        list(R.id.recyclerViewTodaysClasses, LinearLayoutManager(this, RecyclerView.HORIZONTAL, false),
            TodaysClassesAdapter(home.todays_classes, object : TodaysClassesAdapter.OnListClickListener {
                override fun onListClick(item: OnlineClassModel) {
                    // A class with no link opens in the WebRTC player and one with a link in
                    // OnlineClassPlayerNewActivity; both receive the student and the class.
                    val player = if (item.online_class_link.isNullOrEmpty()) OnlineClassWebrtcPlayerActivity::class.java else OnlineClassPlayerNewActivity::class.java
                    startActivity(Intent(this@ELearnStudentActivity, player).putExtra("student", selected_student).putExtra("class", item))
                }
            }))
        // Appends an entry of type 1 with empty subject, teacher and time to the end of
        // home.schedule itself, before the adapter gets the list.
        home.schedule.add(OnlineScheduleModel(subject = "", teacher = "", time = "", duration = 0, type = 1))
        list(R.id.recyclerViewSchedule, LinearLayoutManager(this), ClassScheduleStudentAdapter(home.schedule, object : ClassScheduleStudentAdapter.OnListClickListener {
            // A tap on any schedule entry does the same as the more action and opens the full
            // class list.
            override fun onListClick(item: OnlineScheduleModel) = onMoreClick()

            override fun onMoreClick() {
                startActivity(Intent(this@ELearnStudentActivity, StudentOnlineClassesOldActivity::class.java).putExtra("selected_student", selected_student))
            }
        }))
        list(R.id.recyclerViewSubjects, GridLayoutManager(this, 3), ClassSubjectsAdapter(home.subjects, object : ClassSubjectsAdapter.OnListClickListener {
            override fun onListClick(item: SubjectModel) {
                startActivity(Intent(this@ELearnStudentActivity, SubjectHomeActivity::class.java)
                    .putExtra("selected_student", selected_student).putExtra("selected_subject", item))
            }
        }))
    }

    private fun list(id: Int, layoutManager: RecyclerView.LayoutManager, adapter: RecyclerView.Adapter<*>) {
        val recyclerView = findViewById<RecyclerView>(id)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            // The toolbar's Up arrow acts as Back.
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
