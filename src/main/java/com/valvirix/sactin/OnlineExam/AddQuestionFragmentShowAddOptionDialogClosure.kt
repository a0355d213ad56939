/*
 * Focus listener for a dialog's input view: when the view gains focus, it sets the dialog window's
 * soft-input mode so the keyboard stays visible.
 */
package com.valvirix.sactin.OnlineExam

import android.view.View
import android.view.WindowManager

import androidx.appcompat.app.AlertDialog

internal class AddQuestionFragmentShowAddOptionDialogClosure(private val alertDialog: AlertDialog): View.OnFocusChangeListener {

    override fun onFocusChange(view: View?, hasFocus: Boolean) {
        // Losing focus leaves the mode as it was.
        if (hasFocus) {
            alertDialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE)
        }
    }
}
