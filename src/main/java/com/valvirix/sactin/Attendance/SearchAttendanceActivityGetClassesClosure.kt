/*
 * Retrofit callback for the class list request of SearchAttendanceActivity. Every response hides
 * the progress bar. A successful one stores the classes on the activity, fills the class spinner
 * and only then attaches ClassSpinnerListener, which reads that stored list. A failure shows the
 * no-network layout instead, and an unsuccessful HTTP response leaves the spinner unchanged.
 */
package com.valvirix.sactin.Attendance

import android.view.View
import android.widget.ArrayAdapter
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatSpinner
import com.valvirix.sactin.Api.APIInterface.Model.ClassListResult
import com.valvirix.sactin.R
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class SearchAttendanceActivityGetClassesClosure(val activity: SearchAttendanceActivity): Callback<ClassListResult> {

    override fun onFailure(call: Call<ClassListResult>, t: Throwable) {
        activity.findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE
        activity.findViewById<View>(R.id.layout_no_network).visibility = View.VISIBLE
        call.cancel()
    }

    override fun onResponse(
        call: Call<ClassListResult>,
        response: Response<ClassListResult>
    ) {
        activity.findViewById<ProgressBar>(R.id.progressBar)!!.visibility = View.GONE
        if (response.isSuccessful) {
            activity.classes = response.body()!!.data
            // The array has one extra slot for the placeholder at index 0: with 4 classes it has 5
            // entries, and class i sits at i + 1, which matches the i - 1 lookup in
            // ClassSpinnerListener.
            val classList = arrayOfNulls<String>(activity.classes.size + 1)
            classList[0] = "Class"
            for (i in activity.classes.indices) {
                classList[i + 1] = activity.classes[i].class_numeric
            }
            val classAdapter = ArrayAdapter(activity, android.R.layout.simple_spinner_item, classList)
            classAdapter.setDropDownViewResource(R.layout.spinner_item)
            activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass).adapter = classAdapter
            activity.findViewById<AppCompatSpinner>(R.id.appCompatSpinnerClass).onItemSelectedListener = ClassSpinnerListener(this)
        }
    }

}
