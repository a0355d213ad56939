/*
 * Opens a date picker preset from shared year, day and month holders, stores the chosen date back
 * into them and shows it in the submission date field, allowing no date before the given calendar.
 */
package com.valvirix.sactin.Homework.Teacher

import android.app.DatePickerDialog
import android.view.View
import android.widget.EditText

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference

class AddHomeworkActivitySetDatesClosure2(private val activity: AddHomeworkActivity,
                                 private val syear: AtomicReference<Int?>,
                                 private val sday: AtomicReference<Int?>,
                                 private val smonth: AtomicReference<Int?>,
                                 private val calendar: Calendar): View.OnClickListener{
    override fun onClick(view: View) {
        // The holders must all be non-null when clicked, since each is read with !!.
        val datePickerDialog = DatePickerDialog(
            activity,
            DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                syear.set(year)
                sday.set(dayOfMonth)
                // Stored as month + 1 because the picker's month is zero-based, e.g. 11 becomes 12
                // for December.
                smonth.set(month + 1)
                activity.findViewById<EditText>(R.id.editTextSubmissionDate)
                    .setText(SMSUtils.changeDateFormat("dd-MM-yyyy","dd MMM, yyyy",""+sday.get()+"-"+smonth.get()+"-"+ syear.get()))
            },
            syear.get()!!,
            smonth.get()!! - 1,
            sday.get()!!
        )
        datePickerDialog.datePicker.minDate = calendar.time.time
        datePickerDialog.show()
    }
}
