/*
 * Retrofit callback for the division list request that follows a class choice. A successful
 * response stores the divisions on the activity, rebuilds the division spinner with a placeholder
 * first and attaches DivisionSpinnerListener. A failure hides the progress bar and shows a short
 * error toast instead of the no-network layout used for classes.
 */
package com.valvirix.sactin.Attendance

import android.view.View
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.widget.AppCompatSpinner
import com.valvirix.sactin.Api.APIInterface.Model.DivisionListResult
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchAttendanceActivityGetDivisionsClosure(val activity: SearchAttendanceActivity): Callback<DivisionListResult>{

    override fun onResponse(call: Call<DivisionListResult>, response: Response<DivisionListResult>) {
        activity.findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE;
        if (response.isSuccessful) {
            val divisionListResult = response.body()!!

            activity.divisions = divisionListResult.data
            // The array is one larger than divisions so that index 0 holds the placeholder;
            // division i is shown at i + 1, and the save confirmation reads divisions[position -
            // 1].
            val divisionList = arrayOfNulls<String>(activity.divisions.size + 1)
            divisionList[0] = "DivisionModel"
            for (i in activity.divisions.indices) {
                // The spinner shows each entry's nested active_division name, the same field the
                // confirmation message uses.
                divisionList[i + 1] = activity.divisions[i].active_division.division_name
            }
            val divisionAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, divisionList)
            divisionAdapter.setDropDownViewResource(R.layout.spinner_item)
            activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerDivision).adapter = divisionAdapter
            activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerDivision).onItemSelectedListener = DivisionSpinnerListener(this)
        }
    }

    override fun onFailure(call: Call<DivisionListResult>, t: Throwable) {
        activity.findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE;
        call.cancel()
        Toasty.error(activity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
    }

}
