/*
 * A click listener that dismisses the AlertDialog passed to its constructor when the attached view
 * is clicked.
 */
package com.valvirix.sactin.Admin

import android.view.View

import androidx.appcompat.app.AlertDialog

internal class PrincipalHomeFragmentShowWishesDialogClosure(private val mAlertDialog: AlertDialog) :
    View.OnClickListener {
    override fun onClick(view: View?) {
        mAlertDialog.dismiss()
    }
}
