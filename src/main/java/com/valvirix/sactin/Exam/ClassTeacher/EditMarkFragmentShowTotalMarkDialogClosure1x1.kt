/*
 * Makes the soft keyboard show whenever the watched view in the dialog gains focus.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog

class EditMarkFragmentShowTotalMarkDialogClosure1x1(private val mAlertDialog: AlertDialog) : View.OnFocusChangeListener {
    override fun onFocusChange(view: View?, has_fcus: Boolean) {
        if (has_fcus) {
            // The !! throws if the dialog has no window.
            mAlertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }
}
