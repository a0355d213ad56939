/*
 * Opens a date picker preset from shared year, day and month holders, stores the chosen date back
 * into them and shows it in the homework date field, allowing no date after the given calendar.
 */
package com.valvirix.sactin.Homework.Teacher

import android.app.DatePickerDialog
import android.view.View
import android.widget.EditText

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference

class AddHomeworkActivitySetDatesClosure(private val activity: AddHomeworkActivity,
                                 private val hyear: AtomicReference<Int?>,
                                 private val hday: AtomicReference<Int?>,
                                 private val hmonth: AtomicReference<Int?>,
                                 private val calendar: Calendar): View.OnClickListener{
    override fun onClick(view: View) {

        // Each holder must be set before a click, or the !! reads throw.
        val datePickerDialog = DatePickerDialog(
            activity,
            DatePickerDialog.OnDateSetListener { view, year, month, dayOfMonth ->
                hyear.set(year)
                hday.set(dayOfMonth)
                // Picker months are zero-based: March arrives as 2 and is stored as 3.
                hmonth.set(month + 1)
                activity.findViewById<EditText>(R.id.editTextHomeworkDate)
                    .setText(SMSUtils.changeDateFormat("dd-MM-yyyy","dd MMM, yyyy",""+hday.get()+"-"+hmonth.get()+"-"+ hyear.get()))
            },
            hyear.get()!!,
            hmonth.get()!! - 1,
            hday.get()!!
        )
        // Caps choices at the calendar's instant.
        datePickerDialog.datePicker.maxDate = calendar.time.time
        datePickerDialog.show()
    }
}
