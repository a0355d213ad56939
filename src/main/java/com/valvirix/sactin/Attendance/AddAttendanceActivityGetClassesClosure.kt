/*
 * Handles the reply to the class-list request for AddAttendanceActivity and builds the class
 * spinner from it. On success it stores the classes on the activity and fills the spinner with a
 * "Class" placeholder followed by one name per class. Choosing a real class resets the activity's
 * values, empties the division spinner and asks the activity for that class's divisions. On
 * failure it hides the progress bar and shows the no-network layout.
 */
package com.valvirix.sactin.Attendance

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar

import androidx.appcompat.widget.AppCompatSpinner

import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddAttendanceActivityGetClassesClosure(private val activity: AddAttendanceActivity) : Callback<APIInterface.Model.ClassListResult> {

    override fun onResponse(call: Call<APIInterface.Model.ClassListResult>, response: Response<APIInterface.Model.ClassListResult>) {
        val progressBar = activity.findViewById<ProgressBar>(R.id.progressBar)
        // The progress bar is hidden whatever the HTTP status. On an unsuccessful status nothing
        // else changes, and the spinner keeps its previous adapter.
        progressBar.visibility = View.GONE
        if (response.isSuccessful) {
            val result = response.body()!!
            activity.classes = result.data
            // One extra slot holds the placeholder at index 0. For example, 3 classes give an
            // array of 4 with names at indices 1 to 3.
            val spinnerArray = arrayOfNulls<String>(activity.classes.size + 1)
            spinnerArray[0] = "Class"
            var i = 0
            for (aClass in activity.classes) {
                // Pre-increment writes the first class name to slot 1, so the placeholder is never
                // overwritten.
                spinnerArray[++i] = aClass.class_name
            }
            val adapter = ArrayAdapter(
                activity, android.R.layout.simple_spinner_item, spinnerArray)
            adapter.setDropDownViewResource(R.layout.spinner_item)
            val spinner = activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass)
            spinner.adapter = adapter
            val itemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {
                }

                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int,
                                            id: Long) {
                    // This runs for every selection, including the placeholder, so values tied to
                    // the previous class are cleared.
                    activity.resetAllValues()
                    // Position 0 is the "Class" placeholder and has no class behind it.
                    if (position != 0) {
                        //get divisions based on this class
                        val divisionSpinnerArray = arrayOf("")
                        val divisionAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, divisionSpinnerArray)
                        divisionAdapter.setDropDownViewResource(R.layout.spinner_item)
                        val divisionSpinner = activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerDivision)
                        divisionSpinner.adapter = divisionAdapter
                        // Spinner positions are shifted by one because of the placeholder.
                        // Position 2 maps to classes[1].
                        activity.getDivisions(activity.classes[position - 1].class_id)
                    }
                }
            }
            spinner.onItemSelectedListener = itemSelectedListener
        }
    }

    override fun onFailure(call: Call<APIInterface.Model.ClassListResult>, t: Throwable) {
        val progressBar = activity.findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.GONE

        val layoutNoNetwork = activity.findViewById<View>(R.id.layout_no_network)
        layoutNoNetwork.visibility = View.VISIBLE
        // The failed call is cancelled before the handler returns.
        call.cancel()
    }
}
