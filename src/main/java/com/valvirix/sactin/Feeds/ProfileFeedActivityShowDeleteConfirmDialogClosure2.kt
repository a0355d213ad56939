package com.valvirix.sactin.Feeds

import android.content.DialogInterface

internal object ProfileFeedActivityShowDeleteConfirmDialogClosure2
    : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        // Nothing to do; the dialog just closes
    }
}
