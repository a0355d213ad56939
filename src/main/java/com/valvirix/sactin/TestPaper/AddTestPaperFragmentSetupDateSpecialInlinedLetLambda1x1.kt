package com.valvirix.sactin.TestPaper

import android.app.DatePickerDialog
import android.widget.DatePicker

/** Keeps the date picked in the test paper's form (the month one-based) and shows it. */
internal class AddTestPaperFragmentSetupDateSpecialInlinedLetLambda1x1(
    private val closure: AddTestPaperFragmentSetupDateClosure
) : DatePickerDialog.OnDateSetListener {

    override fun onDateSet(view: DatePicker?, year: Int, month: Int, dayOfMonth: Int) {
        val fragment = closure.fragment
        fragment.year.set(year)
        fragment.month.set(month + 1)
        fragment.day.set(dayOfMonth)
        fragment.showDate()
    }
}
