/*
 * When the watched view gains focus, this keeps the dialog's soft keyboard visible; losing focus
 * changes nothing.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog

class AddMarkFragmentShowTotalMarkDialogClosure1x1(private val mAlertDialog : AlertDialog) : View.OnFocusChangeListener{

    override fun onFocusChange(v: View?, hasFocus: Boolean) {

        if (hasFocus) {
            // Throws if the dialog has no window.
            mAlertDialog.window!!.setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE
            )
        }
    }
}
