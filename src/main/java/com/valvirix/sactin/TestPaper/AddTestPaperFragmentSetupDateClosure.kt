/*
 * Shows a date picker when the view is clicked. The picker starts at the date held in the shared
 * year, month and day references and blocks any day before the given calendar's time. The chosen
 * date goes to the listener object built from this closure.
 */
package com.valvirix.sactin.TestPaper

import android.app.DatePickerDialog
import android.view.View
import java.util.Calendar
import java.util.concurrent.atomic.AtomicReference

internal class AddTestPaperFragmentSetupDateClosure(
    val fragment: AddTestPaperFragment,
    private val year: AtomicReference<Int?>,
    private val day: AtomicReference<Int?>,
    private val month: AtomicReference<Int?>,
    private val calendar: Calendar
) : View.OnClickListener {

    override fun onClick(v: View) {
        val context = fragment.context
        // A missing fragment context skips the dialog, so the click does nothing; otherwise all
        // three references must already hold values.
        val datePickerDialog = if (context != null) {
            // The stored month is one-based, the dialog expects a zero-based month
            DatePickerDialog(
                context,
                AddTestPaperFragmentSetupDateSpecialInlinedLetLambda1x1(this),
                year.get()!!,
                month.get()!! - 1,
                day.get()!!
            )
        } else {
            null
        }
        // minDate takes epoch milliseconds, so days before the calendar's moment cannot be picked.
        datePickerDialog?.datePicker?.minDate = calendar.time.time
        datePickerDialog?.show()
    }
}
