/*
 * Runs a two-step sign-in screen on Android. Tapping the login card checks that both fields are
 * non-empty, then posts the credentials with the Firebase instance token held in app_instance. A
 * successful login stores the access token and passes it to getUserDetails. That method fetches
 * the user, saves it and opens MainActivity only for the teacher or parent role. The login button
 * is disabled on tap and re-enabled on every validation exit and every network callback, so only
 * one request runs at a time.
 */
package com.valvirix.sactin.Startup

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class LoginActivityOld : AppCompatActivity() {

    /**
     * Empty until the Firebase listener in onCreate delivers a token; login reads it later, so its
     * value depends on whether that listener has finished.
     */
    private var app_instance: String = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login_old)


        findViewById<CardView>(R.id.button_login).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Disabled here to block double taps while a request runs; each return path in
                // login and each callback in both requests turns it back on.
                findViewById<CardView>(R.id.button_login).isEnabled = false

                // Logs only whether a saved token exists, never the token itself.
                Log.d("aaa", "token present: ${SharedPrefManager.getInstance(this@LoginActivityOld).getToken() != null}")

                login(
                    findViewById<EditText>(R.id.editTextUsername).text.toString().trim(),
                    findViewById<EditText>(R.id.editTextPassword).text.toString().trim()
                )
            }

        })

        findViewById<TextView>(R.id.textViewForgot).setOnClickListener(View.OnClickListener {
            startActivity(Intent(this, ForgotPasswordActivity::class.java))
        })

        // Asynchronous: if the user taps login before this completes or after it fails,
        // app_instance is still empty and login substitutes its fallback value.
        FirebaseInstanceId.getInstance().getInstanceId()
            .addOnCompleteListener(OnCompleteListener { task ->
                if (!task.isSuccessful) {
                    Log.w("FCM", "getInstanceId failed", task.getException())
                    return@OnCompleteListener
                }

                // Get new Instance ID token
                val token = task.result?.token

                // Log the token
                val msg = getString(R.string.msg_token_fmt, token)
                Log.d("FCM", msg)
                // A string template renders a null token as the text "null", so a successful task
                // with no token still leaves app_instance non-empty.
                app_instance = "$token"
            })
    }


    /**
     * Username is checked before password, so with both fields blank only the username field gets
     * the error and the focus.
     */
    private fun login(username: String, password: String) {
        if (TextUtils.isEmpty(username)) {
            findViewById<EditText>(R.id.editTextUsername).setError("Please Enter Your Username");
            findViewById<EditText>(R.id.editTextUsername).requestFocus();
            findViewById<CardView>(R.id.button_login).isEnabled = true
            return;
        }

        if (TextUtils.isEmpty(password)) {
            findViewById<EditText>(R.id.editTextPassword).setError("Please Enter Password");
            findViewById<EditText>(R.id.editTextPassword).requestFocus();
            findViewById<CardView>(R.id.button_login).isEnabled = true
            return;

        }

        // The spinner appears only after both checks pass, so validation failures never leave it
        // showing.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        // Guarantees a non-empty instance value is always sent to user_login, even when no
        // Firebase token has arrived.
        if (app_instance.isEmpty()) {
            app_instance = "aaa"
        }


        //creating the retrofit api service
        val apiService: APIInterface =
            APIClient.getInstance()!!.getAuthClient()!!.create(APIInterface::class.java);

        var call = apiService.user_login(username, password, app_instance)
        call.enqueue(object : Callback<APIInterface.Model.Result>{
            override fun onResponse(
                call: Call<APIInterface.Model.Result>,
                response: Response<APIInterface.Model.Result>
            ) {
                // Spinner and button are reset before the status check; on success the
                // user-details request then runs with the button already enabled.
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<CardView>(R.id.button_login).isEnabled = true
                if (response.isSuccessful) {

                    Log.d("tokenggg1", "access token received")

                    SharedPrefManager.getInstance(this@LoginActivityOld)
                        .saveToken(response.body()!!.access_token)
                    getUserDetails(response.body()!!.access_token)

                } else if (response.code() == 500) {
                    Toasty.error(this@LoginActivityOld, "Server Error !", Toast.LENGTH_SHORT, true)
                        .show();
                } else {
                    Toasty.error(
                        this@LoginActivityOld,
                        "Username or Password may be incorrect !",
                        Toast.LENGTH_SHORT,
                        true
                    ).show();
                }

            }

            override fun onFailure(call: Call<APIInterface.Model.Result>, t: Throwable) {
                // Uses the same no-network message for any transport failure, whatever the
                // throwable is.
                call.cancel();
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<CardView>(R.id.button_login).isEnabled = true
                Toasty.error(this@LoginActivityOld, R.string.no_network_message, Toast.LENGTH_SHORT, true)
                    .show()
            }
        })

    }

    private val PERMISSION_REQ_CODE = 123


    private fun getUserDetails(token: String) {

        val apiService: APIInterface =
            APIClient.getInstance()!!.getAuthClient()!!.create(APIInterface::class.java);

        // The access token from login is sent as an Authorization-style bearer value.
        var call = apiService.user_details("Bearer $token")
        call.enqueue(object : Callback<SharedPrefManager.User> {
            override fun onResponse(
                call: Call<SharedPrefManager.User>,
                response: Response<SharedPrefManager.User>
            ) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<CardView>(R.id.button_login).isEnabled = true
                if (response.isSuccessful) {
                    var user = response.body();
                    // A successful response with an empty body shows no message and does not
                    // navigate, leaving the user on this screen.
                    if (user != null) {
                        // The user is saved before the role check, so a rejected role still ends
                        // up stored in SharedPrefManager.
                        SharedPrefManager.getInstance(this@LoginActivityOld).userLogin(user)

                        if (user.role == SMSUtils.TEACHER_CODE || user.role == SMSUtils.PARENT_CODE) {

                            Toasty.success(this@LoginActivityOld, "Login Successful !", Toast.LENGTH_SHORT, true)
                                .show();
                            var intent = Intent(this@LoginActivityOld, MainActivity::class.java);
                            startActivity(intent);
                            // Finishing removes this screen from the back stack, so Back from
                            // MainActivity does not return to login.
                            finish()
                        } else {
                            Toasty.error(
                                this@LoginActivityOld,
                                "Currently this user cannot login !",
                                Toast.LENGTH_SHORT,
                                true
                            ).show()
                        }
                    }
                } else {
                    // Shows the HTTP reason phrase from the response, which can be empty for some
                    // servers.
                    Toasty.error(this@LoginActivityOld, response.message(), Toast.LENGTH_SHORT, true)
                        .show();
                }
            }

            override fun onFailure(call: Call<SharedPrefManager.User>, t: Throwable) {
                call.cancel()
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                findViewById<CardView>(R.id.button_login).isEnabled = true
                Toasty.error(this@LoginActivityOld, R.string.no_network_message, Toast.LENGTH_SHORT, true)
                    .show()
            }
        })
    }

}
