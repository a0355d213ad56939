/*
 * Lets a teacher create an assessment. The subject spinner is filled from the teacher's subject
 * list, and Save sends the chosen subject's teacher_subject_id with five trimmed text fields to
 * createAssessment. subjects is state shared by both steps: the subject-list reply replaces it,
 * and save reads it by the spinner's position, so the two stay in the same order. saveCallback is
 * a reusable callback that toasts the server's message and runs its continuation only on success.
 * Here the continuation pops the back stack.
 */
package com.valvirix.sactin.Assessment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner

import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** A teacher's new assessment for one of their subjects: its title, question paper (an address), total mark and the
 *  time it is open; saved, it shows in the list again. */
class CreateTeacherAssessmentFragment : Fragment() {
    private var subjects = ArrayList<SubjectModel>()
    /**
     * Built on first use, which has to come after attach because requireContext throws before it.
     * onViewCreated is the first user here.
     */
    private val api by lazy { APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java) }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_create_assessment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        api.getTeacherSubjectList().enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult> {
            override fun onResponse(call: Call<APIInterface.Model.TeacherSubjectResult>,
                                    response: Response<APIInterface.Model.TeacherSubjectResult>) {
                // A null body returns before the adapter is set, so subjects stays empty and Save
                // does nothing.
                subjects = response.body()?.data ?: return
                view.findViewById<Spinner>(R.id.spinnerSubject).adapter = ArrayAdapter(view.context,
                    android.R.layout.simple_spinner_dropdown_item, subjects.map { it.subject_name + " | " + it.class_name + " " + it.division_name })
            }

            override fun onFailure(call: Call<APIInterface.Model.TeacherSubjectResult>, t: Throwable) = noNetwork()
        })
        view.findViewById<View>(R.id.buttonSave).setOnClickListener { save(view) }
    }

    private fun save(view: View) {
        // getOrNull covers a spinner with no items, whose selected position is INVALID_POSITION
        // (-1), and a subject list that never came. In both cases Save silently returns.
        val subject = subjects.getOrNull(view.findViewById<Spinner>(R.id.spinnerSubject).selectedItemPosition) ?: return
        fun text(id: Int) = view.findViewById<EditText>(id).text.toString().trim()
        // Fields go as typed after trimming, with no checks here, in the order title, attachment
        // address, total mark, exam date, submit date; the mark and dates are sent as strings.
        api.createAssessment(subject.teacher_subject_id, text(R.id.editTextTitle), text(R.id.editTextAttachment),
            text(R.id.editTextTotalMarks), text(R.id.editTextExamDate), text(R.id.editTextSubmitDate))
            .enqueue(saveCallback(view) { findNavController().popBackStack() })
    }

    private fun noNetwork() {
        context?.let { Toasty.error(it, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show() }
    }
}

/** Toasts how a save went (or that there is no network) and, once it succeeded, goes on with [then]. */
internal fun saveCallback(view: View, then: () -> Unit) = object : Callback<APIInterface.Model.SubmitAssessment> {
    override fun onResponse(call: Call<APIInterface.Model.SubmitAssessment>, response: Response<APIInterface.Model.SubmitAssessment>) {
        val body = response.body()
        // A missing body, as on an HTTP error, or success false counts as failure. The server's
        // message is shown when there is one, otherwise "Failed to save".
        if (body == null || !body.success) {
            Toasty.error(view.context, body?.message ?: "Failed to save", Toasty.LENGTH_SHORT, true).show()
            return
        }
        Toasty.success(view.context, body.message, Toasty.LENGTH_SHORT, true).show()
        // Runs only after a successful save, once the success toast is shown.
        then()
    }

    override fun onFailure(call: Call<APIInterface.Model.SubmitAssessment>, t: Throwable) {
        Toasty.error(view.context, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
    }
}
