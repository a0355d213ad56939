/*
 * Stores the date picked in the dialog and shows it on screen. The three shared AtomicReference
 * holders are updated so that the next dialog opens on this date. The month is stored 1-based
 * because DatePicker reports 0-based months, and the activity's date string is built as
 * day-month-year without zero padding, so day 5 with month index 2 gives "5-3-" followed by the
 * year.
 */
package com.valvirix.sactin.Attendance

import android.app.DatePickerDialog
import android.widget.DatePicker
import android.widget.TextView
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

internal class DateSetListener (private val callback: SearchAttendanceActivitySetDateClosure) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(picker: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        callback.cyear.set(year)
        callback.cday.set(dayOfMonth)
        callback.cmonth.set(month + 1)

        callback.activity.date = callback.cday.get().toString() + "-" + callback.cmonth.get() + "-" + callback.cyear.get()
        callback.activity.findViewById<TextView>(R.id.textViewDate).text = SMSUtils.changeDateFormat("dd-MM-yyyy", "dd MMM,", callback.activity.date)
        callback.activity.findViewById<TextView>(R.id.textViewYear).text = year.toString()

    }
}
