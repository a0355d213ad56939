/*
 * Reacts to a choice in the division spinner once SearchAttendanceActivityGetDivisionsClosure has
 * filled it. A real division resets the activity's values and loads the student list through
 * getStudentList_2. The leading placeholder at position 0 instead drops the student list and hides
 * the list, the counts, the update button and the no-data text.
 */
package com.valvirix.sactin.Attendance

import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.valvirix.sactin.R

class DivisionSpinnerListener(private val callback: SearchAttendanceActivityGetDivisionsClosure): AdapterView.OnItemSelectedListener {

    override fun onItemSelected(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
        val at = callback.activity

        if (i != 0) {
            at.resetAllValues()
            at.getStudentList_2()
        } else {
            // Clearing studentList together with the list adapter keeps the stored data and the
            // display in step while no division is chosen.
            at.studentList = null
            at.findViewById<RecyclerView>(R.id.recyclerViewStudentList).adapter = null
            at.findViewById<RecyclerView>(R.id.recyclerViewAttendanceTypeCounts).visibility = View.GONE
            at.findViewById<RecyclerView>(R.id.recyclerViewAttendanceTypeCounts).visibility = View.GONE
            at.findViewById<Button>(R.id.buttonUpdateAttendance).visibility = View.GONE
            at.findViewById<TextView>(R.id.textViewNoData).visibility = View.GONE
        
    }

    }

    override fun onNothingSelected(adapterView: AdapterView<*>) {}

}
