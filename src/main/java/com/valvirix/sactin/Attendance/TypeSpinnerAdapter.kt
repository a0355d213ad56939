/*
 * Spinner adapter over attendance types that shows each type's attendance_type text, the same way
 * in the closed spinner and in its dropdown.
 */
package com.valvirix.sactin.Attendance

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.TextView

import androidx.appcompat.widget.AppCompatSpinner

import com.valvirix.sactin.R

/** The attendance types of a student's row, by name. */
class TypeSpinnerAdapter(context: Context, types: List<AttendanceTypeModel>, spinner: AppCompatSpinner)
    : ArrayAdapter<AttendanceTypeModel>(context, R.layout.spinner_item, types) {

    /**
     * super inflates spinner_item, whose root must be a TextView for this cast; its text is then
     * set to attendance_type instead of the item's toString().
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
        (super.getView(position, convertView, parent) as TextView).apply { text = getItem(position)!!.attendance_type }

    /**
     * Reuses getView, so dropdown rows look the same as the closed spinner.
     */
    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
        getView(position, convertView, parent)
}
