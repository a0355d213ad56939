/*
 * Click handler that asks the user to confirm saving attendance for the class, division and date
 * chosen on the activity. It reads the activity's isAlreadyMarked flag to choose between create
 * and update wording. It then builds a message with the class, division and date part in bold and
 * shows a yes/no dialog. Only the yes button calls activity.saveAttendance(), which is the same
 * call in both cases.
 */
package com.valvirix.sactin.Attendance

import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatSpinner

import com.valvirix.sactin.R

/**
 * Keeps the activity so spinners, lists and date are read when the button is clicked, not when the
 * listener is built.
 */
class AddAttendanceActivityOnCreateClosure4(private val activity: AddAttendanceActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        if(!activity.isAlreadyMarked) {
            val styledText = SpannableStringBuilder()
            styledText.append(SpannableString("Create attendance for "))
            // Spinner positions are one ahead of the classes and divisions indexes, so position 3
            // reads item 2; a selection at position 0 would give index -1, so real items must be
            // chosen before this click.
            val boldText = activity.classes[activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass).selectedItemPosition - 1].class_name + ' ' +
                    activity.divisions[activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerDivision).selectedItemPosition - 1].active_division.division_name +
                    " on " + activity.date
            val boldSpannable = SpannableString(boldText)
            // The bold span covers the whole bold string, and SPAN_EXCLUSIVE_EXCLUSIVE keeps the
            // "?" appended after it unbolded.
            boldSpannable.setSpan(StyleSpan(Typeface.BOLD), 0, boldSpannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            styledText.append(boldSpannable)
            styledText.append("?")
            AlertDialog.Builder(activity)
                .setTitle("Save Confirmation")
                .setMessage(styledText)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes) { _, _ ->
                    activity.saveAttendance()
                }
                .setNegativeButton(android.R.string.no, null)
                .show()
        } else {
            val styledText = SpannableStringBuilder()
            styledText.append(SpannableString("Do you want to Update attendance for "))
            // Same lookup as the create branch; only the title and leading words differ.
            val boldText = activity.classes[activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass).selectedItemPosition - 1].class_name + ' ' +
                    activity.divisions[activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerDivision).selectedItemPosition - 1].active_division.division_name +
                    " on " + activity.date
            val boldSpannable = SpannableString(boldText)
            boldSpannable.setSpan(StyleSpan(Typeface.BOLD), 0, boldSpannable.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            styledText.append(boldSpannable)
            styledText.append("?")
            AlertDialog.Builder(activity)
                .setTitle("Update Confirmation")
                .setMessage(styledText)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes) { _, _ ->
                    activity.saveAttendance()
                }
                .setNegativeButton(android.R.string.no, null)
                .show()
        }
    }
}
