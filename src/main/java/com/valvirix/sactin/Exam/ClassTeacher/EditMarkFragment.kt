/*
 * Loads the marks already entered for one marklist, lets the teacher change them and the list's
 * total mark, and saves them again. The marklist comes from the fragment arguments. Its pk_id is
 * used both to fetch the marks and to save them. The adapter is built only once the fetched marks
 * arrive, so saving is ignored until then. The total_mark field is shared by the adapter, the
 * total mark dialog and the save request.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.google.gson.Gson
import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.R

/** The marks of an entered marklist (view_marks_navigation, arg "selected_marklist"), edited and saved */
class EditMarkFragment : Fragment(), AddMarkFragment.OnListClickListener {

    var mAdapter: EditMarksAdapter? = null
    /**
     * Stays "0" until the fetched marks supply a total, and is what the save request sends as the
     * list's total.
     */
    var total_mark: String = "0"
    lateinit var selected_marklist: MarksModel

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_add_mark, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        selected_marklist = requireArguments().getSerializable("selected_marklist") as MarksModel
        view.findViewById<View>(R.id.textViewTotalMark).setOnClickListener { showTotalMarkDialog() }
        view.findViewById<View>(R.id.buttonSave).setOnClickListener { saveMarks() }

        api().getMarksToEdit(selected_marklist.pk_id).enqueue(marksCallback { marks ->
            if (marks.isNotEmpty()) total_mark = marks[0].total_mark
            view.findViewById<TextView>(R.id.textViewTotalMark).text = total_mark
            mAdapter = EditMarksAdapter(marks, this).also { it.total_mark = total_mark }
            mAdapter
        })
    }

    private fun saveMarks() {
        // Returns silently when the marks have not loaded yet and there is no adapter.
        val adapter = mAdapter ?: return
        // Copied in again because total_mark may have been reassigned since the adapter got its
        // copy, and validation must use the current value.
        adapter.total_mark = total_mark
        saveIfValid(adapter.checkValidationsErrors()) {
            updateMarks(selected_marklist.pk_id, total_mark, Gson().toJson(adapter.getStudentMarkList()))
        }
    }

    override fun onListClick(item: MarksModel) {}

    override fun onMoreClick(item: MarksModel, position: Int, view: ImageView) = showMarkOptions(item, position, view, mAdapter) { v, dialog ->
        EditMarkFragmentShowRemarkDialogInlinedLetLambda1(v, dialog, this, item, position)
    }

    fun showTotalMarkDialog() = totalMarkDialog(total_mark, ::EditMarkFragmentShowTotalMarkDialogClosure1x1) { editTextTotal, dialog ->
        EditMarkFragmentShowTotalMarkDialogInlinedLetLambda1(editTextTotal, dialog, this)
    }
}
