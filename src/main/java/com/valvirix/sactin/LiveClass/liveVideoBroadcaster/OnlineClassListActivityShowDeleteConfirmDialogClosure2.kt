/*
 * A single shared dialog click listener whose onClick does nothing with the dialog or the pressed
 * button.
 */
package com.valvirix.sactin.LiveClass.liveVideoBroadcaster

import android.content.DialogInterface

internal object OnlineClassListActivityShowDeleteConfirmDialogClosure2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
    }
}
