/*
 * Handles the confirm click of a remark dialog: it copies the typed remark into the student's
 * marks record, asks the fragment's adapter to redraw that student's row, then closes the dialog.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.R

class EditMarkFragmentShowRemarkDialogInlinedLetLambda1(private val mDialogView: View, private val mAlertDialog: AlertDialog, private val fragment: EditMarkFragment, private val student: MarksModel, private val adapterPosition: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        val editTextRemark = mDialogView.findViewById<EditText>(R.id.editTextRemark)
        student.text_remarks=editTextRemark.text.toString()
        // With no adapter the safe call skips the redraw, but the remark is still stored.
        fragment.mAdapter?.notifyItemChanged(adapterPosition)
        mAlertDialog.dismiss()
    }

}
