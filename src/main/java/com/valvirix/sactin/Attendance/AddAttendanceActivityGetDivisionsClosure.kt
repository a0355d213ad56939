/*
 * Handles the reply to the divisions request and fills the division spinner. It shows a "Division"
 * placeholder followed by each entry's active division name. Picking a real division resets the
 * activity's values and asks it to load the student list. On failure it hides the progress bar,
 * cancels the call and shows an error toast instead of the no-network layout used for classes.
 */
package com.valvirix.sactin.Attendance

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.AppCompatSpinner

import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddAttendanceActivityGetDivisionsClosure(private val activity: AddAttendanceActivity) : Callback<APIInterface.Model.DivisionListResult> {

    override fun onResponse(call: Call<APIInterface.Model.DivisionListResult>, response: Response<APIInterface.Model.DivisionListResult>) {
        val progressBar = activity.findViewById<ProgressBar>(R.id.progressBar)
        // The progress bar is hidden for any status. A non-successful reply leaves the divisions
        // and the spinner unchanged.
        progressBar.visibility = View.GONE
        if (response.isSuccessful) {
            val result = response.body()!!
            activity.divisions = result.data
            // Index 0 is reserved for the placeholder, so n divisions need n + 1 slots.
            val divisionSpinnerArray = arrayOfNulls<String>(activity.divisions.size + 1)
            divisionSpinnerArray[0] = "Division"
            var i = 0
            for (divisionData in activity.divisions) {
                // Each name comes from the nested active_division, not from the list entry itself.
                divisionSpinnerArray[++i] = divisionData.active_division.division_name
            }
            val divisionAdapter = ArrayAdapter(
                activity, android.R.layout.simple_spinner_item, divisionSpinnerArray)
            divisionAdapter.setDropDownViewResource(R.layout.spinner_item)
            val divisionSpinner = activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerDivision)
            divisionSpinner.adapter = divisionAdapter
            val itemSelectedListener = object : AdapterView.OnItemSelectedListener {
                override fun onNothingSelected(parent: AdapterView<*>) {

                }

                override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int,
                                            id: Long) {
                    // Values are reset even when the placeholder is chosen, so stale student data
                    // is cleared on any change.
                    activity.resetAllValues()
                    if (position != 0) {
                        //load students of the selected division
                        activity.getStudentList_2()
                    }
                }
            }
            divisionSpinner.onItemSelectedListener = itemSelectedListener
        }
    }

    override fun onFailure(call: Call<APIInterface.Model.DivisionListResult>, t: Throwable) {
        val progressBar = activity.findViewById<ProgressBar>(R.id.progressBar)
        progressBar.visibility = View.GONE
        call.cancel()
        // The message comes from the no_network_message string resource, and the final true
        // argument requests the toast's icon.
        Toasty.error(activity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
    }
}
