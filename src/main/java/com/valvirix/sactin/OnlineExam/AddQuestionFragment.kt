/*
 * Builds a question for an online exam and posts it to the server. Options are added through a
 * dialog into OptionsAdapter, which also holds the one marked correct. Saving sends the exam id
 * from the arguments, the trimmed question, all options, and the correct option's text, or null if
 * none is selected. On success the host AddOnlineExamActivity reloads its questions and this
 * fragment leaves the back stack. On failure a toast shows and the form stays as filled in.
 */
package com.valvirix.sactin.OnlineExam

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Adds a question to an online exam (arg `online_exam_id`), with its options and the correct one ticked. */
class AddQuestionFragment : Fragment() {
    /**
     * Belongs to the fragment instance, not its view, so options added so far stay if the view is
     * rebuilt.
     */
    private val options = OptionsAdapter(ArrayList(), true, true)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_add_question, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<RecyclerView>(R.id.recyclerViewOptions).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = options
        }
        view.findViewById<View>(R.id.buttonAddOption).setOnClickListener { showAddOptionDialog() }
        view.findViewById<View>(R.id.buttonSaveQuestion).setOnClickListener { saveQuestion(view) }
    }

    private fun showAddOptionDialog() {
        val editText = EditText(requireContext())
        val alertDialog = AlertDialog.Builder(requireContext())
            .setTitle("Add Option")
            .setView(editText)
            .setPositiveButton("Add") { _, _ -> options.addOption(OptionModel(editText.text.toString().trim())) }
            .setNegativeButton("Cancel", null)
            .create()
        editText.onFocusChangeListener = AddQuestionFragmentShowAddOptionDialogClosure(alertDialog)
        alertDialog.show()
        // Focus is requested after show(), once the dialog's window exists.
        editText.requestFocus()
    }

    private fun saveQuestion(view: View) {
        val question = view.findViewById<EditText>(R.id.editTextQuestion).text.toString().trim()
        // requireArguments throws without arguments; a missing "online_exam_id" gives 0.
        APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java)
            .addQuestion(requireArguments().getInt("online_exam_id"), question, options.getOptions(), options.getSelectedOption()?.option)
            .enqueue(object : Callback<APIInterface.Model.QuestionResult> {
                override fun onResponse(call: Call<APIInterface.Model.QuestionResult>, response: Response<APIInterface.Model.QuestionResult>) {
                    if (this@AddQuestionFragment.view == null) return // this fragment's view, not saveQuestion's parameter
                    // A null body and success false both count as failure.
                    if (response.body()?.success != true) {
                        context?.let { Toasty.error(it, "Failed to save", Toast.LENGTH_SHORT, true).show() }
                        return
                    }
                    (activity as AddOnlineExamActivity).getQuestions()
                    parentFragmentManager.popBackStack()
                }

                override fun onFailure(call: Call<APIInterface.Model.QuestionResult>, t: Throwable) {
                    // A reply that arrives after the view is gone shows no toast.
                    if (this@AddQuestionFragment.view == null) return
                    context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
                }
            })
    }
}
