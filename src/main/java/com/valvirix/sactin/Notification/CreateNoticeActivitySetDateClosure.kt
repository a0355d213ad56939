/*
 * Click listener that opens a date picker seeded from three shared atomic references and capped at
 * the given calendar's moment. A chosen date is written back into those references and shown in
 * the notice date field, reformatted from day-month-year to day, short month and year.
 */
package com.valvirix.sactin.Notification

import android.app.DatePickerDialog
import android.view.View
import android.widget.DatePicker
import android.widget.EditText
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference

@Suppress("DEPRECATION")
internal class CreateNoticeActivitySetDateClosure(private val activity: CreateNoticeActivity,
                        private val hyear: AtomicReference<Int?>,
                        private val hday: AtomicReference<Int?>,
                        private val hmonth: AtomicReference<Int?>,
                        private val calendar: Calendar) : View.OnClickListener {

    @Suppress("DEPRECATION")
    override fun onClick(view: View) {
        val datePickerDialog =
                DatePickerDialog(activity, object : DatePickerDialog.OnDateSetListener {
                    override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {

                        hyear.set(year)
                        hday.set(dayOfMonth)
                        // The picker's month is zero-based, so one is added here and subtracted
                        // again when seeding the dialog; March arrives as 2 and is stored as 3.
                        hmonth.set(monthOfYear + 1)

                        activity.findViewById<EditText>(R.id.editTextNoticeDate).setText(
                                SMSUtils.changeDateFormat(
                                        "dd-MM-yyyy",
                                        "dd MMM, yyyy",
                                        "${hday.get()}-${hmonth.get()}-${hyear.get()}"))

                    }
                }, hyear.get()!!, hmonth.get()!! - 1, hday.get()!!)
        // Dates after the calendar's moment cannot be picked.
        datePickerDialog.datePicker.maxDate = calendar.time.time

        datePickerDialog.show()
    }
}
