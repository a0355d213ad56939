/*
 * Saves a remark from a dialog when clicked: copies the typed text into the student's marks
 * record, asks the fragment's adapter to redraw that row, then closes the dialog.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog

import com.valvirix.sactin.Exam.MarksModel
import com.valvirix.sactin.R

class AddMarkFragmentShowRemarkDialogInlinedLetLambda1(
    private val mDialogView: View,
    private val mAlertDialog: AlertDialog,
    private val fragment : AddMarkFragment,
    private val student : MarksModel,
    private val adapterPosition :Int

) : View.OnClickListener {

    override fun onClick(view: View?) {



        val editText = mDialogView.findViewById<EditText>(R.id.editTextRemark)
        val remark =editText.text.toString()
        student.text_remarks  = remark


        // If mAdapter is null the remark is still stored, but no row is redrawn.
        fragment.mAdapter?.notifyItemChanged(adapterPosition)




        mAlertDialog.dismiss()
    }
}
