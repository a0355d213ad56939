/*
 * Handles the server's reply to a student registration submission. On a successful HTTP response
 * it hides the activity's progress bar, stores the server message on the activity and shows it in
 * a dialog. On an error status or a network failure it hides the progress bar and shows a toast.
 */
package com.valvirix.sactin.OnlineAdmission

import android.content.DialogInterface
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StudentRegistrationActivitySubmitDataClosure internal constructor(private val activity: StudentRegistrationActivity) : Callback<APIInterface.Model.SubmitResult>{
    override fun onResponse(call: Call<APIInterface.Model.SubmitResult>, response: Response<APIInterface.Model.SubmitResult>) {
        // Returns before any UI work once the activity is destroyed, so no dialog or view update
        // targets a screen that is gone.
        if (activity.isDestroyed) return
        if (response.isSuccessful) {
            activity.progressBar.visibility = View.GONE
            activity.message = response.body()!!.message
            val builder: AlertDialog.Builder = AlertDialog.Builder(activity)
            builder.setTitle(activity.message)
            builder.setMessage("We will contact for further processing")
            builder.setPositiveButton("Ok") { dialog: DialogInterface, _: Int ->
                dialog.cancel()
            }
            // Cancelling through Ok also dismisses the dialog, so either path closes the
            // registration screen.
            builder.setOnDismissListener {
                activity.finish()
            }
            val dialog: AlertDialog = builder.create()
            dialog.show()
        } else {
            activity.progressBar.visibility = View.GONE
            Toast.makeText(activity, "Failed ! Please Try Again Later", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onFailure(call: Call<APIInterface.Model.SubmitResult>, t: Throwable) {
        // Runs for transport errors, not for error status codes, which onResponse handles.
        call.cancel()
        activity.progressBar.visibility = View.GONE
        Toast.makeText(activity, R.string.no_network_message, Toast.LENGTH_SHORT).show()
    }
}
