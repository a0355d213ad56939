/*
 * Shows the teacher's subjects and lets the teacher start a new marklist for one of them or go on
 * to the marklists already entered. The button goes through the navigation graph. Subjects are
 * fetched once when the view is created. Each row opens AddMarksActivity with the tapped subject
 * object.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.TeacherSubjectResult
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** The start of view_marks_navigation: the teacher's subjects, each opening a new marklist
 *  (AddMarksActivity with "subject"), and the marklists already entered, to edit one */
class SubjectsFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_exam_subjects, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<View>(R.id.buttonEditMarks).setOnClickListener {
            findNavController().navigate(R.id.action_SubjectsFragment_to_ViewMarksTeacherFragment)
        }
        // The `!!` throws when APIClient has no instance.
        val apiInterface = APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java)
        apiInterface.getTeacherSubjectList().enqueue(object : Callback<TeacherSubjectResult> {
            override fun onResponse(call: Call<TeacherSubjectResult>, response: Response<TeacherSubjectResult>) {
                // A missing body or data gives an empty list, so textViewNoData is shown instead
                // of rows.
                val subjects = response.body()?.data ?: arrayListOf()
                // The reply can come after the fragment's view is destroyed; in that case nothing
                // is bound.
                val listView = getView()?.findViewById<ListView>(R.id.listView) ?: return
                listView.emptyView = view.findViewById(R.id.textViewNoData)
                // Each row reads "class division: subject", e.g. class_name "8", division_name
                // "A", subject_name "Maths" gives "8 A: Maths".
                listView.adapter = ArrayAdapter(view.context, android.R.layout.simple_list_item_1,
                    subjects.map { "${it.class_name} ${it.division_name}: ${it.subject_name}" })
                // The position indexes straight into subjects, because the row texts were mapped
                // from that list in the same order.
                listView.setOnItemClickListener { _, _, position, _ ->
                    startActivity(Intent(activity, AddMarksActivity::class.java).putExtra("subject", subjects[position]))
                }
            }

            override fun onFailure(call: Call<TeacherSubjectResult>, t: Throwable) {
                // Skipped when the fragment is no longer attached and has no context.
                context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
            }
        })
    }
}
