/*
 * Lets the user change their password from three text fields. A button tap disables the button,
 * then changePassword checks the fields in order; at the first failure it marks that field,
 * focuses it and re-enables the button. When every check passes, it shows the progress bar and
 * sends the old and new passwords through the Retrofit service asynchronously. Both callbacks hide
 * the progress bar and re-enable the button. A "success" status closes the screen with a toast,
 * any other status flags the old password field, and HTTP or network errors only show a toast.
 */
package com.valvirix.sactin.Settings

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.R
import es.dmoral.toasty.Toasty
import kotlinx.android.synthetic.main.activity_change_password.*
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class ChangePasswordActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)

        imageViewBack.setOnClickListener { finish() }

        buttonChangePassword.setOnClickListener {
            // Disabled before validation so repeated taps cannot queue a second request while this
            // one is checked or in flight.
            buttonChangePassword.isEnabled = false
            changePassword()
        }
    }

    private fun changePassword() {
        val oldpassword = editTextOldPassword.text.toString()
        val newpassword = editTextNewPassword.text.toString()
        val confirmpassword = editTextConfirmPassword.text.toString()

        if (oldpassword.isEmpty()) {
            editTextOldPassword.error = "Please enter your old password"
            editTextOldPassword.requestFocus()
            buttonChangePassword.isEnabled = true
            return
        }

        if (newpassword.isEmpty()) {
            editTextNewPassword.error = "Please enter a password"
            editTextNewPassword.requestFocus()
            buttonChangePassword.isEnabled = true
            return
        }

        // Checked only after the empty check, so an empty field gets its own message; 7 characters
        // fails, 8 passes.
        if (newpassword.length < 8) {
            editTextNewPassword.error = "Password must be atleast 8 characters"
            editTextNewPassword.requestFocus()
            buttonChangePassword.isEnabled = true
            return
        }

        if (confirmpassword.isEmpty()) {
            editTextConfirmPassword.error = "Please confirm your password"
            editTextConfirmPassword.requestFocus()
            buttonChangePassword.isEnabled = true
            return
        }

        // Exact, case-sensitive comparison, so "Pass1234" against "pass1234" is rejected.
        if (confirmpassword != newpassword) {
            editTextConfirmPassword.error = "Passwords does not match"
            editTextConfirmPassword.requestFocus()
            buttonChangePassword.isEnabled = true
            return
        }

        progressBar.visibility = View.VISIBLE

        // getInstance() is force-unwrapped, so a null instance throws here.
        val retrofit = APIClient.getInstance()!!.getClient(this)

        val service = retrofit.create(APIInterface::class.java)

        service.changePassword(oldpassword, newpassword).enqueue(object :
            Callback<APIInterface.Model.ChangePasswordResult> {

            override fun onResponse(
                call: Call<APIInterface.Model.ChangePasswordResult>,
                response: Response<APIInterface.Model.ChangePasswordResult>
            ) {
                progressBar.visibility = View.GONE
                buttonChangePassword.isEnabled = true

                if (response.isSuccessful) {
                    // Only the exact string "success" counts as success; any other status in a 2xx
                    // reply is shown as an incorrect old password.
                    if (response.body()!!.status == "success") {
                        finish()
                        Toasty.success(this@ChangePasswordActivity, response.body()!!.message, Toasty.LENGTH_SHORT, true).show()
                    } else {
                        Toasty.error(this@ChangePasswordActivity, response.body()!!.message, Toasty.LENGTH_SHORT, true).show()
                        editTextOldPassword.setError("Incorrect Password")
                        editTextOldPassword.requestFocus()
                    }
                } else {
                    // Non-2xx HTTP codes land here, and their error body is not read.
                    Toasty.error(this@ChangePasswordActivity, "Failed to change Password, Something went wrong !", Toasty.LENGTH_SHORT, true).show()
                }
            }

            // Runs when no HTTP response was obtained, such as a lost connection or a body that
            // could not be converted.
            override fun onFailure(call: Call<APIInterface.Model.ChangePasswordResult>, t: Throwable) {
                progressBar.visibility = View.GONE
                buttonChangePassword.isEnabled = true
                Toasty.error(this@ChangePasswordActivity, R.string.no_network_message, Toasty.LENGTH_SHORT, true).show()
                call.cancel()
            }
        })
    }
}
