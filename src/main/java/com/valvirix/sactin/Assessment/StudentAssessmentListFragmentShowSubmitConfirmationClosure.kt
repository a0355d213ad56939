/*
 * Click listener that dismisses the AlertDialog it was built with, whatever view is clicked.
 */
package com.valvirix.sactin.Assessment

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class StudentAssessmentListFragmentShowSubmitConfirmationClosure(private val mAlertDialog: AlertDialog) : View.OnClickListener {
    override fun onClick(view: View?) {
        mAlertDialog.dismiss()
    }
}
