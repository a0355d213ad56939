/*
 * Handles the confirm click of the total-mark dialog. Empty input shows an error on the field and
 * leaves the dialog open. Otherwise the text is stored on the fragment, shown in its total-mark
 * view, and the dialog is closed.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.appcompat.app.AlertDialog

import com.valvirix.sactin.R

class EditMarkFragmentShowTotalMarkDialogInlinedLetLambda1(private val editTextTotal: EditText, private val mAlertDialog: AlertDialog, private val fragment: EditMarkFragment) : View.OnClickListener {
    override fun onClick(view: View?) {

        val total = editTextTotal.text.toString()
        if (total.isEmpty()) {
            editTextTotal.error = "Please Enter Total Mark"
            editTextTotal.requestFocus()
        } else {
            // The raw text is stored without parsing.
            fragment.total_mark = total

            val textViewTotalMark = fragment.view!!.findViewById<TextView>(R.id.textViewTotalMark)
            textViewTotalMark.text = fragment.total_mark
            mAlertDialog.dismiss()
        }
    }

}
