/*
 * A singleton dialog click listener whose handler ignores both the dialog and the pressed button.
 */
package com.valvirix.sactin.LiveClass.liveVideoBroadcaster

import android.content.DialogInterface

internal object LiveVideoBroadcasterActivityOnBackPressedClosure2 : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {


    }
}
