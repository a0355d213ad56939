/*
 * Shared dialog click listener whose onClick does nothing with the dialog or the pressed button.
 */
package com.valvirix.sactin.Attendance

import android.content.DialogInterface

internal object AttendanceViewActivityUpdateCalendarOnListClickClosure1x1 : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {}
    }
