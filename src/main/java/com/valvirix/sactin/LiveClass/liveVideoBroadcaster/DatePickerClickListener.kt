/*
 * Opens a date picker and writes the chosen date into editTextDate in the form "dd MMM, yyyy".
 */
package com.valvirix.sactin.LiveClass.liveVideoBroadcaster

import android.app.DatePickerDialog
import android.view.View
import android.widget.EditText

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R

/** Picks the class's date, starting from [day]-[month]-[year] (month counted from 1), into editTextDate. */
class DatePickerClickListener(
    private val activity: CreateOnlineClassActivity,
    private val year: Int,
    private val day: Int,
    private val month: Int
) : View.OnClickListener {

    override fun onClick(view: View?) {
        // DatePickerDialog counts months from 0, hence month - 1 going in and m + 1 coming out.
        // Picking day 7 of the third month gives "7-3-" plus the year, which is then read with the
        // pattern "d-M-yyyy".
        DatePickerDialog(activity, { _, y, m, d ->
            activity.findViewById<EditText>(R.id.editTextDate).setText(
                SMSUtils.changeDateFormat("d-M-yyyy", "dd MMM, yyyy", "$d-${m + 1}-$y")
            )
        }, year, month - 1, day).show()
    }
}
