/*
 * Click listener that opens a date picker starting at the given Calendar's date, with no date
 * after that moment allowed. When a date is set, it writes year, day and one-based month into the
 * shared AtomicReferences. It then stores a day-month-year string on the activity and shows a
 * reformatted date and the year. If a division is already chosen, it resets the activity and
 * reloads students for the new date.
 */
package com.valvirix.sactin.Attendance

import android.app.DatePickerDialog
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference

class AddAttendanceActivitySetDateClosure(private val activity: AddAttendanceActivity, private val cyear: AtomicReference<Int?>,
                        private val cday: AtomicReference<Int?>, private val cmonth: AtomicReference<Int?>, private val c: Calendar) : View.OnClickListener {

    override fun onClick(v: View?) {
        val datePicker = DatePickerDialog(activity,  DatePickerDialog.OnDateSetListener { view,
                                                                            year, month, day ->
            cyear.set(year)
            cday.set(day)
            // DatePicker months are zero-based, so 1 is added. Month index 2 is stored as 3.
            cmonth.set(month + 1)
            // The parts are joined without zero padding. Day 5 and month index 2 give "5-3-"
            // followed by the year.
            activity.date = cday.get().toString() + "-" + cmonth.get() + "-" + cyear.get()
            activity.findViewById<TextView>(R.id.textViewDate).text = SMSUtils.changeDateFormat("dd-MM-yyyy", "dd MMM," ,activity.date)
            activity.findViewById<TextView>(R.id.textViewYear).text = year.toString()
            val divisionSpinner = activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerDivision)
            // Position 0 is the placeholder, so students are reloaded only after a real division
            // has been picked.
            if(divisionSpinner.selectedItemPosition > 0) {
                activity.resetAllValues()
                activity.getStudentList_2()
            }
        },
            c.get(Calendar.YEAR), c.get(Calendar.MONTH),
            c.get(Calendar.DAY_OF_MONTH)
        )
        // The maximum is taken from c's time in milliseconds when the dialog is built.
        datePicker.datePicker.maxDate = c.time.time
        datePicker.show()
    }
}
