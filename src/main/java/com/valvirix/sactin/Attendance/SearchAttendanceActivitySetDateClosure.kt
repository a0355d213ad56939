/*
 * Opens a date picker preset from the shared year, month and day holders, which DateSetListener
 * later overwrites with the chosen date. The stored month is 1-based, so one is subtracted for
 * DatePickerDialog, and all three holders must be set before a click.
 */
package com.valvirix.sactin.Attendance

import android.app.DatePickerDialog
import android.view.View
import java.util.concurrent.atomic.AtomicReference

internal class SearchAttendanceActivitySetDateClosure(val activity: SearchAttendanceActivity, val cyear: AtomicReference<Int?>, val cday: AtomicReference<Int?>, val cmonth: AtomicReference<Int?>)
    : View.OnClickListener {

    override fun onClick(view: View?) {
        val datepickerdialog = DatePickerDialog(activity, DateSetListener(this), cyear.get()!!, cmonth.get()!! - 1, cday.get()!!)
        datepickerdialog.show()
    }

}
