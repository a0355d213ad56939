/*
 * A dialog click listener that does nothing; the button it is attached to triggers no extra
 * action.
 */
package com.valvirix.sactin.eLearn.student

import android.content.DialogInterface

internal object OnlineClassPlayerNewActivityShowDownloadConfirmDialogClosure3 : DialogInterface.OnClickListener{
    override fun onClick(p0: DialogInterface?, p1: Int) {
    }
}
