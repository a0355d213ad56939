/*
 * Handles the positive button of the save confirmation dialog built by
 * SearchAttendanceActivityOnCreateClosure4 by asking the activity to create the attendance record.
 */
package com.valvirix.sactin.Attendance

import android.content.DialogInterface

internal class SaveConfirmListener(private val callback: SearchAttendanceActivityOnCreateClosure4): DialogInterface.OnClickListener {

    override fun onClick(dialogInterface: DialogInterface?, i: Int) {
        callback.activity.createAttendance()
    }

}
