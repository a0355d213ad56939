/*
 * Reacts to a choice in the class spinner of SearchAttendanceActivity. Choosing a real class
 * clears the activity's state and asks for that class's divisions. Choosing the leading
 * placeholder instead empties the division spinner and hides the student list, the count list, the
 * update button and the no-data text, so no results stay on screen for an unselected class.
 */
package com.valvirix.sactin.Attendance

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.appcompat.widget.AppCompatSpinner
import androidx.recyclerview.widget.RecyclerView
import android.widget.Button
import android.widget.TextView
import com.valvirix.sactin.R

class ClassSpinnerListener(private val callback: SearchAttendanceActivityGetClassesClosure): AdapterView.OnItemSelectedListener {

    override fun onItemSelected(adapterView: AdapterView<*>, view: View, i: Int, l: Long) {
        val at = callback.activity

        // Position 0 is the placeholder added by SearchAttendanceActivityGetClassesClosure, so
        // position i maps to classes[i - 1]; for example, position 3 selects classes[2].
        if (i != 0) {
            at.resetAllValues()
            at.getDivisions(at.classes[i - 1].class_id)
        } else {
            val divisionList = arrayOfNulls<String>(1);
            divisionList[0] = ""

            val divisionAdapter = ArrayAdapter(at, android.R.layout.simple_spinner_item, divisionList)
            divisionAdapter.setDropDownViewResource(R.layout.spinner_item)
            at.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerDivision).adapter = divisionAdapter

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
