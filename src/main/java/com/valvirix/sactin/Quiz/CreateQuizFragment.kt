/*
 * Builds a quiz on the device and sends it to the server in one request. Each added question
 * becomes one entry in three parallel lists: its text, its options as a JSON array, and its
 * correct option's text. The same index therefore always refers to the same question. newQuestion
 * makes a fresh OptionsAdapter for each question, and it must run before the add-option button is
 * used because options is lateinit. The subject spinner is filled asynchronously from the
 * teacher's subject list, and save reads the spinner's position as an index into that same list.
 */
package com.valvirix.sactin.Quiz

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.OnlineExam.OptionModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import org.json.JSONArray

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** A new quiz for one of the teacher's subjects: its title and its questions, each with its options and the correct
 *  one (tapped); saved with all its questions. */
class CreateQuizFragment : Fragment() {
    private var subjects = ArrayList<SubjectModel>()
    /**
     * Index i here matches index i in optionLists and correctOptions, since the add-question
     * listener appends to all three together.
     */
    private val questions = ArrayList<String>()
    private val optionLists = ArrayList<String>() // each question's options as a JSON array
    /**
     * Holds each question's correct option as its text, not its position.
     */
    private val correctOptions = ArrayList<String>()
    /**
     * newQuestion replaces this for every question; by then the previous adapter's options have
     * already been copied into optionLists.
     */
    private lateinit var options: OptionsAdapter
    /**
     * This is a getter, so each use builds a service from the client; requireContext makes it
     * usable only while the fragment is attached.
     */
    private val api get() = APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_create_quiz, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        activity?.findViewById<Toolbar>(R.id.toolbarLayout)?.title = "New Quiz"
        view.findViewById<RecyclerView>(R.id.recyclerViewOptions).layoutManager = LinearLayoutManager(context)
        // Runs before any listener can fire, so that options is initialised.
        newQuestion(view)
        view.findViewById<View>(R.id.buttonAddOption).setOnClickListener {
            val option = view.findViewById<EditText>(R.id.editTextOption)
            // Blank input is ignored; other text is trimmed before it becomes an option.
            if (option.text.isNotBlank()) options.addOption(OptionModel(option.text.toString().trim()))
            option.text.clear()
        }
        view.findViewById<View>(R.id.buttonAddQuestion).setOnClickListener {
            // With no option tapped, the warning is shown and nothing is added, so the three lists
            // stay the same length.
            val correct = options.getSelectedOption()
                ?: return@setOnClickListener Toasty.warning(requireContext(), "Tap the correct option").show()
            questions.add(view.findViewById<EditText>(R.id.editTextQuestion).text.toString().trim())
            // Takes a snapshot of the current options as a JSON array string; for example, options
            // 4 and 5 give ["4","5"].
            optionLists.add(JSONArray(options.getOptions()).toString())
            correctOptions.add(correct.option)
            // Resets the form; the counter then reads questions.size, which already includes the
            // question just added.
            newQuestion(view)
        }
        view.findViewById<View>(R.id.buttonSave).setOnClickListener { save(view) }
        api.getTeacherSubjectList().enqueue(object : Callback<APIInterface.Model.TeacherSubjectResult> {
            override fun onResponse(call: Call<APIInterface.Model.TeacherSubjectResult>, response: Response<APIInterface.Model.TeacherSubjectResult>) {
                // A missing body leaves subjects empty and the spinner without items, so save
                // later returns without sending.
                subjects = response.body()?.data ?: return
                // Spinner rows are built in the same order as subjects, so a row's position
                // indexes subjects directly.
                getView()?.findViewById<Spinner>(R.id.spinnerSubject)?.adapter = ArrayAdapter(requireContext(),
                    android.R.layout.simple_spinner_dropdown_item,
                    subjects.map { SMSUtils.CapitaliseFirst(it.subject_name) + " | " + it.class_name + " " + it.division_name })
            }

            override fun onFailure(call: Call<APIInterface.Model.TeacherSubjectResult>, t: Throwable) = noNetwork()
        })
    }

    /** Empties the question's fields for the next one, and counts the questions added. */
    private fun newQuestion(view: View) {
        view.findViewById<EditText>(R.id.editTextQuestion).text.clear()
        view.findViewById<TextView>(R.id.textViewCorrect).text = ""
        view.findViewById<TextView>(R.id.textViewQuestions).text = "${questions.size} Questions"
        // Each question gets a new empty adapter; its click handler marks the tapped option as
        // correct and shows it.
        options = OptionsAdapter(ArrayList(), object : OptionsAdapter.OnListClickListener {
            override fun onClicked(item: OptionModel) {
                // Selects by the position of the tapped option's text, so when two options have
                // the same text the first one is marked.
                options.setSelectedOption(options.getOptions().indexOf(item.option), true)
                view.findViewById<TextView>(R.id.textViewCorrect).text = "Correct: ${item.option}"
            }
        })
        view.findViewById<RecyclerView>(R.id.recyclerViewOptions).adapter = options
    }

    private fun save(view: View) {
        // If no subjects were loaded or nothing is selected in the spinner (position -1),
        // getOrNull returns null and the save is skipped without a message.
        val subject = subjects.getOrNull(view.findViewById<Spinner>(R.id.spinnerSubject).selectedItemPosition) ?: return
        // Only questions already added are sent; text still sitting in the question or option
        // fields is not included.
        api.createQuiz(subject.teacher_subject_id, view.findViewById<EditText>(R.id.editTextTitle).text.toString().trim(),
            questions, optionLists, correctOptions).enqueue(object : Callback<APIInterface.Model.CreateQuizResult> {
            override fun onResponse(call: Call<APIInterface.Model.CreateQuizResult>, response: Response<APIInterface.Model.CreateQuizResult>) {
                // On success the fragment leaves by popping the back stack; otherwise the server's
                // message, or a default one, is shown.
                if (response.body()?.success == true) findNavController().popBackStack()
                else context?.let { Toasty.error(it, response.body()?.message ?: "Failed to save", Toast.LENGTH_SHORT, true).show() }
            }

            override fun onFailure(call: Call<APIInterface.Model.CreateQuizResult>, t: Throwable) = noNetwork()
        })
    }

    private fun noNetwork() {
        // context is null once the fragment is detached, and then no toast is shown.
        context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
    }
}
