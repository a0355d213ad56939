package com.valvirix.sactin.Feeds

import android.content.DialogInterface

object FeedsFragmentShowDeleteConfirmDialogClosure2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        // Cancel: nothing to do, the dialog just closes
    }
}
