/*
 * Lets a class teacher enter every student's mark in one exam for one subject and save them as a
 * new marklist. onViewCreated reads the exam and subject arguments, titles the activity's toolbar,
 * starts loading the class's students and at once asks for the total mark; saving needs both the
 * adapter and a total. The Fragment extensions after the class hold the loading callback, the
 * checked save with its return to the previous screen, and the total-mark, remark and
 * absent/present dialogs.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Api.APIInterface.Model.GetStudentListExamMarkResult
import com.valvirix.sactin.Api.APIInterface.Model.MarkSaveResult
import com.valvirix.sactin.Exam.ExamTypeModel
import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.Homework.SubjectModel
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

/** Marks of the subject's class in one exam (add_marks_navigation, args "exam_type" and "subject"), saved as a new marklist */
class AddMarkFragment : Fragment() {

    /**
     * Null until the students arrive, and saveMarks does nothing before then.
     */
    var mAdapter: AddExamMarksAdapter? = null
    /**
     * Empty means no total yet: saveMarks then shows the dialog instead of saving.
     */
    var total_mark: String = ""
    lateinit var exam_type: ExamTypeModel
    lateinit var subject: SubjectModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_add_mark, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        exam_type = requireArguments().getSerializable("exam_type") as ExamTypeModel
        subject = requireArguments().getSerializable("subject") as SubjectModel
        requireActivity().run {
            // These views belong to the hosting activity's layout, not the fragment's, so they are
            // looked up through requireActivity.
            findViewById<TextView>(R.id.textViewToolbarTitle).text = "Enter Marks"
            findViewById<TextView>(R.id.textViewExamType).apply { text = exam_type.vchr_exam_title; visibility = View.VISIBLE }
            findViewById<TextView>(R.id.textViewSubjectName).apply { text = subject.subject_name; visibility = View.VISIBLE }
        }
        view.findViewById<View>(R.id.textViewTotalMark).setOnClickListener { showTotalMarkDialog() }
        view.findViewById<View>(R.id.buttonSave).setOnClickListener { saveMarks() }

        // marksCallback builds the list when the answer comes; this lambda stores the adapter in
        // mAdapter before returning it, so saving and the row options can reach it.
        api().getExamStudents(subject.class_id, subject.division_id).enqueue(marksCallback { students ->
            mAdapter = AddExamMarksAdapter(students, onListClickListener)
            mAdapter
        })
        // Shown at once, while the students are still loading.
        showTotalMarkDialog()
    }

    private fun saveMarks() {
        val adapter = mAdapter ?: return
        if (total_mark.isEmpty()) return showTotalMarkDialog()
        // The batch is taken from AddMarksActivity.batches at the spinner's selected position;
        // getOrNull gives null for an out-of-range position, and the save then sends batch id 0.
        val batch = AddMarksActivity.batches.getOrNull(requireActivity().findViewById<AppCompatSpinner>(R.id.appCompatSpinnerBatch).selectedItemPosition)
        // checkValidationsErrors decides whether saving goes ahead; the marks are sent as one JSON
        // string that Gson builds from the adapter's list.
        saveIfValid(adapter.checkValidationsErrors()) {
            saveMarks(exam_type.id, subject.teacher_subject_id, batch?.bacth_id ?: 0, total_mark, Gson().toJson(adapter.getStudentMarkList()))
        }
    }

    private val onListClickListener = object : OnListClickListener {
        override fun onListClick(item: MarksModel) {}

        // The remark's OK listener is built from the dialog view, the dialog, this fragment, the
        // row's item and its position; mAdapter is passed so that absent/present can refresh the
        // row.
        override fun onMoreClick(item: MarksModel, position: Int, view: ImageView) = showMarkOptions(item, position, view, mAdapter) { v, dialog ->
            AddMarkFragmentShowRemarkDialogInlinedLetLambda1(v, dialog, this@AddMarkFragment, item, position)
        }
    }

    /**
     * The field's focus listener comes from AddMarkFragmentShowTotalMarkDialogClosure1x1, given
     * the dialog. The OK listener comes from the lambda, given the field, the dialog and this
     * fragment. The current total_mark prefills the field.
     */
    fun showTotalMarkDialog() = totalMarkDialog(total_mark, ::AddMarkFragmentShowTotalMarkDialogClosure1x1) { editTextTotal, dialog ->
        AddMarkFragmentShowTotalMarkDialogInlinedLetLambda1(editTextTotal, dialog, this)
    }

    interface OnListClickListener {
        fun onListClick(item: MarksModel)
        fun onMoreClick(item: MarksModel, position: Int, view: ImageView)
    }
}

// What entering and editing marks share: the server, loading and saving, the dialogs and a row's options

internal fun Fragment.api(): APIInterface = APIClient.getInstance()!!.getClient(requireContext()).create(APIInterface::class.java)

/** Shows the loaded students in the list (or its "no data" view) through the adapter that [adapter] makes of them */
internal fun Fragment.marksCallback(adapter: (ArrayList<MarksModel>) -> RecyclerView.Adapter<*>?) =
    object : Callback<GetStudentListExamMarkResult> {
        override fun onResponse(call: Call<GetStudentListExamMarkResult>, response: Response<GetStudentListExamMarkResult>) {
            // The answer may arrive after the view is gone; in that case nothing is drawn.
            val root = view ?: return
            // A missing body counts as no students, which shows the no-data text and an empty
            // list.
            val marks = response.body()?.data ?: arrayListOf()
            root.findViewById<View>(R.id.textViewNoData).visibility = if (marks.isEmpty()) View.VISIBLE else View.GONE
            val recyclerView = root.findViewById<RecyclerView>(R.id.recyclerView)
            recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The adapter is made only now, from the loaded marks, by the caller's lambda.
            recyclerView.adapter = adapter(marks)
        }

        override fun onFailure(call: Call<GetStudentListExamMarkResult>, t: Throwable) {
            context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
        }
    }

/** Saves through [save] unless a mark is above the total (the code's message), then goes back to the screen before */
internal fun Fragment.saveIfValid(hasErrors: Boolean, save: APIInterface.() -> Call<MarkSaveResult>) {
    // When hasErrors is true no request is made; only the error toast is shown.
    if (hasErrors) return Toasty.error(requireContext(), "Enter a mark less than total mark", Toast.LENGTH_SHORT, true).show()
    // save runs with the APIInterface as its receiver, so the caller chooses the endpoint and its
    // arguments.
    api().save().enqueue(object : Callback<MarkSaveResult> {
        override fun onResponse(call: Call<MarkSaveResult>, response: Response<MarkSaveResult>) {
            // The fragment may have been detached while saving; in that case the answer is
            // dropped.
            val context = context ?: return
            if (response.isSuccessful && response.body()!!.success) {
                Toasty.success(context, response.body()!!.message, Toast.LENGTH_SHORT, true).show()
                // Only a body with success set returns to the previous screen; an HTTP error, or
                // success set to false, keeps the marks on screen.
                findNavController().popBackStack()
            } else {
                Toasty.error(context, R.string.something_went_wrong_content, Toast.LENGTH_SHORT, true).show()
            }
        }

        override fun onFailure(call: Call<MarkSaveResult>, t: Throwable) {
            context?.let { Toasty.error(it, R.string.no_network_message, Toast.LENGTH_SHORT, true).show() }
        }
    })
}

/** A dialog with one text field; [onOk] gives the listener of its OK button */
private fun Fragment.showInputDialog(title: String, text: String?, onOk: (View, EditText, AlertDialog) -> View.OnClickListener) {
    val mDialogView = LayoutInflater.from(requireContext()).inflate(R.layout.dialog_add_remark, null)
    val editText = mDialogView.findViewById<EditText>(R.id.editTextRemark)
    editText.setText(text)
    val mAlertDialog = AlertDialog.Builder(requireContext()).setTitle(title).setView(mDialogView).show()
    // The OK listener is built after the dialog is shown, so onOk receives the dialog as it is
    // shown.
    mDialogView.findViewById<View>(R.id.buttonAdd).setOnClickListener(onOk(mDialogView, editText, mAlertDialog))
}

/** The total mark's dialog: [focus] and [ok] give the listeners of its field and of its OK button */
internal fun Fragment.totalMarkDialog(total: String, focus: (AlertDialog) -> View.OnFocusChangeListener,
                                      ok: (EditText, AlertDialog) -> View.OnClickListener) =
    showInputDialog("Total Mark", total) { _, editTextTotal, dialog ->
        editTextTotal.inputType = InputType.TYPE_CLASS_NUMBER
        editTextTotal.onFocusChangeListener = focus(dialog)
        ok(editTextTotal, dialog)
    }

/** A row's options: absent (a mark of "-1") or present again, and its remark, whose OK button's listener [remarkOk] gives */
internal fun Fragment.showMarkOptions(item: MarksModel, position: Int, view: ImageView, adapter: RecyclerView.Adapter<*>?,
                                      remarkOk: (View, AlertDialog) -> View.OnClickListener) {
    val popup = PopupMenu(requireContext(), view)
    // The first option toggles: a row marked -1 offers Present, and any other mark offers Absent.
    val absent = popup.menu.add(if (item.mark == "-1") "Present" else "Absent")
    popup.menu.add("Remark")
    popup.setOnMenuItemClickListener {
        if (it == absent) {
            // Present clears the mark to empty rather than restoring the earlier value, e.g. 45
            // becomes -1, then empty.
            item.mark = if (item.mark == "-1") "" else "-1"
            adapter?.notifyItemChanged(position)
        } else showInputDialog("Remark", item.text_remarks) { v, _, dialog -> remarkOk(v, dialog) }
        true
    }
    popup.show()
}
