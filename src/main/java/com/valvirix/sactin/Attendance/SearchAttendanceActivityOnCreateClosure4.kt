/*
 * Builds and shows the confirmation dialog for saving attendance. It reads the selected class and
 * division back from the two spinners, subtracting one from each position for the placeholder
 * entry. The message names the class, the division and the activity's date in bold. Only the
 * positive button goes on to SaveConfirmListener; the negative one just closes the dialog.
 */
package com.valvirix.sactin.Attendance

import android.app.AlertDialog
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import android.view.View
import androidx.appcompat.widget.AppCompatSpinner
import com.valvirix.sactin.R

internal class SearchAttendanceActivityOnCreateClosure4(val activity: SearchAttendanceActivity): View.OnClickListener {

    override fun onClick(v: View?) {

        // ask confirmation: create attendance for <CLASS> <DIVISION> on <DATE>
        val builder = SpannableStringBuilder()
        builder.append(SpannableString("Create attendance for "))
        // Subtracting one undoes the placeholder offset, so spinner position 2 reads classes[1].
        val className = activity.classes[activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass).selectedItemPosition - 1].class_name
        val divisionName = activity.divisions[activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerDivision).selectedItemPosition - 1].active_division.division_name
        val string = SpannableString(className + " " + divisionName + " on " + activity.date)
        // The span covers only this string, so the text before it and the question mark appended
        // after it stay plain.
        string.setSpan(StyleSpan(Typeface.BOLD), 0, string.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        builder.append(string)
        builder.append("?")
        //show confirmation
        AlertDialog.Builder(activity)
                .setTitle("Save Confirmation")
                .setMessage(builder)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, SaveConfirmListener(this))
                .setNegativeButton(android.R.string.no, null).show()

    }

}
