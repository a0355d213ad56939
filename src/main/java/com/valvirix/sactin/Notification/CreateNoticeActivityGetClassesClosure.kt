/*
 * Handles the asynchronous result of the class-list request for CreateNoticeActivity. On success
 * it stores the classes on the activity and fills the class spinner, with a placeholder first. It
 * then wires selection so that picking a real class clears the division spinner and calls
 * activity.getDivisions with that class's id. On failure it hides the progress bar and shows the
 * retry layout.
 */
package com.valvirix.sactin.Notification

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatSpinner
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class CreateNoticeActivityGetClassesClosure(private val activity: CreateNoticeActivity) :
    Callback<APIInterface.Model.ClassListResult> {

    override fun onResponse(
        call: Call<APIInterface.Model.ClassListResult>,
        response: Response<APIInterface.Model.ClassListResult>
    ) {
        val progressBarClass = activity.findViewById<ProgressBar?>(R.id.progressBarClass)
        // The bar is hidden before the success check, so a non-successful status also stops it but
        // changes nothing else.
        progressBarClass?.visibility = View.GONE

        if (response.isSuccessful) {

            activity.classes = response.body()!!.data
            val classString = arrayOfNulls<String>(activity.classes.size + 1)
            // Index 0 holds a placeholder, so spinner position p maps to classes[p - 1]; with
            // three classes the array has four entries and position 2 selects classes[1].
            classString[0] = "Class"

            for (i in activity.classes.indices) {
                classString[i + 1] = activity.classes[i].class_name
            }

            val classAdapter =
                ArrayAdapter(activity, android.R.layout.simple_spinner_item, classString)
            classAdapter.setDropDownViewResource(R.layout.spinner_item)
            activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass).adapter =
                classAdapter

            val spinnerClass = activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass)

            spinnerClass.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                override fun onItemSelected(
                    parent: AdapterView<*>,
                    view: View?,
                    position: Int,
                    id: Long
                ) {

                    // Position 0 is the placeholder and triggers no request.
                    if (position != 0) {
                        // Replaces the division choices with one empty entry so that divisions of
                        // a previously chosen class are not shown while the new ones load.
                        val divisionString = arrayOf("")
                        val divisionAdapter = ArrayAdapter(
                            activity,
                            android.R.layout.simple_spinner_item,
                            divisionString
                        )
                        divisionAdapter.setDropDownViewResource(R.layout.spinner_item)
                        activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerDivision).adapter =
                            divisionAdapter

                        activity.getDivisions(activity.classes[position - 1].class_id)
                    }
                }

                override fun onNothingSelected(parent: AdapterView<*>) {
                }
            }
        }
    }

    override fun onFailure(call: Call<APIInterface.Model.ClassListResult>, t: Throwable) {
        activity.findViewById<ProgressBar?>(R.id.progressBarClass)?.visibility = View.GONE
        activity.findViewById<LinearLayout>(R.id.layout_retry).visibility = View.VISIBLE
        call.cancel()
    }
}
