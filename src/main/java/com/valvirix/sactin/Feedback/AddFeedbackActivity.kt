/*
 * Lets a parent pick a child and then one of that child's teachers to write feedback to. The
 * children load first and each becomes a tab; selecting a tab fetches that child's teachers into a
 * new list adapter, and tapping a teacher puts AddFeedBackFragment over the screen with the
 * child's id and the teacher's id, photo, subject and name as arguments.
 */
package com.valvirix.sactin.Feedback

import android.os.Bundle
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.android.material.tabs.TabLayout
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Chat.TeacherListAdapter
import com.valvirix.sactin.Chat.TeachersListAdminChatActivity
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.valvirix.sactin.Teacher.TeacherModel

import es.dmoral.toasty.Toasty

import kotlinx.android.synthetic.main.activity_add_feedback.*

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Sends feedback to a teacher: a tab for each of the parent's children lists the child's teachers, and the teacher
 *  tapped gets AddFeedBackFragment, which closes this screen with RESULT_OK once the feedback is sent. */
class AddFeedbackActivity : AppCompatActivity() {
    /**
     * Tab positions index this list, since tabs are added in its order.
     */
    private var childrenList = ArrayList<StudentModel>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_feedback)
        imageViewBack.setOnClickListener { onBackPressed() }
        recyclerView.layoutManager = LinearLayoutManager(this)
        // Registered before any tab exists: TabLayout selects the first tab added, so the first
        // child's teachers load as soon as the tabs arrive.
        tablayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab) = getTeachers(childrenList[tab.position])
            override fun onTabUnselected(tab: TabLayout.Tab) {}
            override fun onTabReselected(tab: TabLayout.Tab) {}
        })
        api().children.enqueue(object : Callback<APIInterface.Model.ParentStudentListResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.ParentStudentListResult>,
                response: Response<APIInterface.Model.ParentStudentListResult>
            ) {
                // An unsuccessful HTTP reply is handled like a network failure, with the same
                // toast.
                if (!response.isSuccessful) return onFailure(call, Exception(response.message()))
                childrenList = response.body()!!.data
                for (child in childrenList) tablayout.addTab(tablayout.newTab().setText(SMSUtils.CapitaliseFirst(child.student_name)))
            }

            override fun onFailure(call: Call<APIInterface.Model.ParentStudentListResult>, t: Throwable) {
                Toasty.error(this@AddFeedbackActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }

    /**
     * Builds a new service on each call.
     */
    private fun api() = APIClient.getInstance()!!.getClient(this).create(APIInterface::class.java)

    private fun getTeachers(student: StudentModel) {
        // A fresh adapter per tab drops the previous child's teachers; a late reply for an earlier
        // tab fills its own adapter, which is no longer on screen.
        val mAdapter = TeacherListAdapter(object : TeachersListAdminChatActivity.OnListClickListener {
            override fun onListClick(item: TeacherModel) {
                val fragment = AddFeedBackFragment()
                fragment.arguments = bundleOf("student_id" to student.id, "teacher_id" to item.teacher_id,
                    "teacher_image" to item.photo, "teacher_subject" to item.subject_name, "teacher_name" to item.name)
                // Added to the back stack so Back returns to the teacher list.
                supportFragmentManager.beginTransaction().replace(R.id.fragment_container, fragment).addToBackStack(null).commit()
            }
        })
        recyclerView.adapter = mAdapter
        api().getTeacherList(student.id).enqueue(object : Callback<APIInterface.Model.TeacherListResult> {
            override fun onResponse(
                call: Call<APIInterface.Model.TeacherListResult>,
                response: Response<APIInterface.Model.TeacherListResult>
            ) {
                // Unsuccessful replies leave the list empty without a message.
                if (response.isSuccessful) mAdapter.addData(response.body()!!.data)
            }

            override fun onFailure(call: Call<APIInterface.Model.TeacherListResult>, t: Throwable) {
                Toasty.error(this@AddFeedbackActivity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }
}
