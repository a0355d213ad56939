/*
 * Lists the teachers of the student passed as "selected_student", so a parent can open a chat. The
 * view is a bare RecyclerView built in code. onViewCreated attaches an empty adapter, then fetches
 * the student's teachers and adds them when the reply succeeds. Tapping a teacher opens
 * ChatsActivty with the teacher and the student as extras and finishes the host activity, so back
 * does not return here.
 */
package com.valvirix.sactin.Chat

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.TeachersResult
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.valvirix.sactin.Teacher.TeacherModel
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The teachers of the child in "selected_student"; a tap opens the parent's conversation with one about that child. */
class StudentTeachersFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply { layoutManager = LinearLayoutManager(inflater.context) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val student = requireArguments().getSerializable("selected_student") as StudentModel
        val mAdapter = TeacherListAdapter(object : TeachersListAdminChatActivity.OnListClickListener {
            override fun onListClick(item: TeacherModel) {
                val intent = Intent(activity, ChatsActivty::class.java)
                intent.putExtra("staff", item)
                intent.putExtra("selected_student", student)
                startActivity(intent)
                activity?.finish()
            }
        })
        (view as RecyclerView).adapter = mAdapter
        val apiInterface = APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java)
        // The teachers are looked up by student_id, and the list stays empty until a successful
        // reply arrives.
        apiInterface.getStudentTeachers(student.student_id).enqueue(object : Callback<TeachersResult> {
            override fun onResponse(call: Call<TeachersResult>, response: Response<TeachersResult>) {
                if (response.isSuccessful) mAdapter.addData(response.body()!!.data)
            }

            override fun onFailure(call: Call<TeachersResult>, t: Throwable) {
                // context is null after detach, so a failure that arrives late skips the toast.
                if (context != null) Toasty.error(requireContext(), R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
            }
        })
    }
}
