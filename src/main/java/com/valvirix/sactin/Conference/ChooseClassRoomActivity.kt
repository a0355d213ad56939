/*
 * Loads the teacher's subjects from the server when the screen opens, and only then builds the
 * list, because the adapter is made from the loaded list. A tap on "take class" goes through
 * openClassRoom, which asks the server for the conference room of the subject's class and division
 * and opens ClassRoomActivity with it. openClassRoom lives in the companion so that
 * JoinClassRoomActivity can call it with a child.
 */
package com.valvirix.sactin.Conference

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetConferenceRoomResult
import com.valvirix.sactin.Api.APIInterface.Model.TeacherSubjectResult
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The teacher's classes (subjects); "take class" opens the class room of the class. */
class ChooseClassRoomActivity : AppCompatActivity() {

    /**
     * Replaced by the server's list on a successful answer; until then it is empty, which shows
     * the no-data text.
     */
    var subjectList: ArrayList<SubjectModel> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_choose_class_room)
        getTeacherSubjects()
    }

    private fun setupRecyclerView() {
        // Only the take-class action does anything; a tap on the row itself is ignored.
        val listener = object : OnListClickListener {
            override fun onListClick(item: SubjectModel) {
            }

            override fun onTakeClassClicked(item: SubjectModel) {
                openClassRoom(this@ChooseClassRoomActivity, item.class_id, item.division_id, ClassRoomActivity::class.java, null)
            }
        }
        // subjectList stays empty when the server returns no subjects or an unsuccessful answer,
        // and either case shows this text.
        findViewById<TextView>(R.id.textViewNoData).visibility = if (subjectList.isEmpty()) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        findViewById<RecyclerView>(R.id.recyclerView).adapter = ClassRoomsAdapter(subjectList, listener)
    }

    private fun getTeacherSubjects() {
        APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java)
            .getTeacherSubjectList().enqueue(object : Callback<TeacherSubjectResult> {
                override fun onResponse(call: Call<TeacherSubjectResult>, response: Response<TeacherSubjectResult>) {
                    // setupRecyclerView runs whether or not the answer was successful, so a server
                    // error shows the empty list rather than a toast.
                    if (response.isSuccessful) subjectList = response.body()!!.data
                    setupRecyclerView()
                }

                override fun onFailure(call: Call<TeacherSubjectResult>, t: Throwable) {
                    // On a network failure no list is set up; only the toast is shown.
                    Toasty.error(this@ChooseClassRoomActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            })
    }

    interface OnListClickListener {
        fun onListClick(item: SubjectModel)
        fun onTakeClassClicked(item: SubjectModel)
    }

    companion object {
        /** Opens [screen] on the conference room of a class: as [student], or as the teacher when there is none. */
        fun openClassRoom(activity: Activity, classId: Int, divisionId: Int, screen: Class<out Activity>,
                          student: StudentModel?, done: () -> Unit = {}) {
            // Each call makes its own request for the class and division. done runs after success,
            // a server error or a network failure alike; JoinClassRoomActivity uses it to finish
            // itself.
            APIClient.getInstance()!!.getClient(activity).create(APIInterface::class.java)
                .getConferenceRooms(classId, divisionId).enqueue(object : Callback<GetConferenceRoomResult> {
                    override fun onResponse(call: Call<GetConferenceRoomResult>, response: Response<GetConferenceRoomResult>) {
                        val result = response.body()
                        if (result != null && result.success) {
                            // conference_details carries the server's room; selected_student is
                            // added only when a child was given, so a teacher's intent has no such
                            // extra.
                            val intent = Intent(activity, screen).putExtra("conference_details", result.conference)
                            if (student != null) intent.putExtra("selected_student", student)
                            activity.startActivity(intent)
                        } else {
                            // The server's own message is shown first; with no body, the HTTP
                            // status message is shown instead.
                            Toasty.error(activity, result?.message ?: response.message(), Toast.LENGTH_SHORT, true).show()
                        }
                        done()
                    }

                    override fun onFailure(call: Call<GetConferenceRoomResult>, t: Throwable) {
                        Toasty.error(activity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                        done()
                    }
                })
        }
    }
}
