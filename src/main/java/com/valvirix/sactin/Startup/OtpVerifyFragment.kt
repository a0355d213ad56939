/*
 * Reads the access key, user id and mobile number from its arguments, shows a three-minute
 * countdown, and sends the typed OTP with a push token to the auth server. A successful check
 * saves the returned access token and then uses it as a Bearer header to fetch the user profile.
 * The profile is stored, and only a user whose role equals the teacher or parent code continues to
 * MainActivity, which finishes the login activity. The push token reaches appInstance
 * asynchronously from FirebaseInstanceId, so verifyOTP may run before it arrives. Wrong codes use
 * up numberOfTries, and both running out of tries and the timer ending call the activity's back
 * handling.
 */
package com.valvirix.sactin.Startup

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.R
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.iid.FirebaseInstanceId
import com.google.firebase.iid.InstanceIdResult
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OtpVerifyFragment : Fragment() {
    /**
     * Stays null until the Firebase listener succeeds; verifyOTP fills it in if it is still null
     * or empty at submit time.
     */
    private var appInstance: String? = null
    /**
     * These defaults stand when the bundle lacks a key, since the getString and getInt calls fall
     * back to empty and 0.
     */
    private var accessKey = ""
    private var mobile = ""
    private var userId = 0
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_otp_verify, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        (context as LoginActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        // Without arguments the method returns here, so no click listeners, token request or timer
        // are set up.
        if (arguments != null) {
            accessKey = requireArguments().getString("accessKey", "")
            mobile = requireArguments().getString("mobile", "")
            userId = requireArguments().getInt("user_id", 0)
        } else {
            return
        }
        val tvLine2 = requireView().findViewById<TextView>(R.id.textViewLine2)
        tvLine2.text = "An Otp has been sent to your mobile number $mobile"
        requireView().findViewById<CardView>(R.id.button_verify).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                requireView().findViewById<CardView>(R.id.button_verify).isEnabled =
                    false
                val otp: String =
                    requireView().findViewById<EditText>(R.id.editTextOTP).getText().toString()
                verifyOTP(otp.trim())
            }
        })
        requireView().findViewById<ImageView>(R.id.imageViewBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })
        // The listener runs later on completion, so appInstance may still be null when the user
        // taps verify.
        var instanceId = FirebaseInstanceId.getInstance().instanceId
        instanceId.addOnCompleteListener(object : OnCompleteListener<InstanceIdResult?> {
            override fun onComplete(task: Task<InstanceIdResult?>) {
                if (!task.isSuccessful) {
                    Log.w("FCM", "getInstanceId failed", task.exception)
                    return
                }
                val token = task.result?.token
                Log.d("FCM", token.toString())
                appInstance = token
            }
        })
        statTimer()
    }

    /**
     * Shared across all verify attempts on this fragment; only non-500 error responses decrement
     * it.
     */
    private var numberOfTries = 5
    private fun statTimer() {
        object : CountDownTimer(180000, 1000) { // three minutes, ticking once per second
            override fun onTick(millisUntilFinished: Long) {
                // For example, 125000 ms left gives 125000 / 60000 = 2 and 125000 % 60000 / 1000 =
                // 5, shown as "02:05".
                val minutes = String.format("%02d", millisUntilFinished / 60000)
                val seconds = String.format("%02d", millisUntilFinished % 60000 / 1000)
                // view is nullable here because ticks keep firing after the view is destroyed, and
                // the safe call skips the update.
                val tvTimer = view?.findViewById<TextView>(R.id.textViewTimer)
                tvTimer?.text = "$minutes:$seconds"
            }

            /**
             * When time runs out, the user is sent back through the activity's back handling, the
             * same as running out of tries.
             */
            override fun onFinish() {
                activity?.onBackPressed()
            }
        }.start()
    }

    /**
     * An empty OTP restores the button and returns without a request; otherwise the progress bar
     * stays visible until a callback hides it.
     */
    private fun verifyOTP(otp: String) {
        if (TextUtils.isEmpty(otp)) {
            requireView().findViewById<EditText>(R.id.editTextOTP)?.error = "Please Enter OTP"
            requireView().findViewById<EditText>(R.id.editTextOTP)?.requestFocus()
            requireView().findViewById<CardView>(R.id.button_verify)?.isEnabled = true
            return
        }
        requireView().findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.VISIBLE)
        // Ensures a non-empty value is always sent, so the !! on appInstance below cannot throw.
        if (appInstance.isNullOrEmpty()) appInstance = "aaa"
        val apii: APIInterface =
            APIClient.getInstance()!!.authClient!!.create(APIInterface::class.java)
        val call: Call<APIInterface.Model.Result> =
            apii.verifyOTP(otp, accessKey, userId, appInstance!!)
        call.enqueue(object : Callback<APIInterface.Model.Result?> {
            override fun onResponse(
                call: Call<APIInterface.Model.Result?>,
                response: Response<APIInterface.Model.Result?>
            ) {
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.setVisibility(View.GONE)
                requireView().findViewById<CardView>(R.id.button_verify)?.isEnabled = true
                // The access token is saved before getUserDetails runs, and the same token is
                // passed on for the Bearer header.
                if (response.isSuccessful) {
                    val activity = activity
                    if (activity != null) {
                        SharedPrefManager.getInstance(activity).saveToken(response.body()!!.access_token)
                        getUserDetails(response.body()!!.access_token)
                    }
                } else {
                    if (response.code() == 500) {
                        val activity = activity
                        if (activity != null) {
                            Toasty.error(activity, "Server Error !", Toast.LENGTH_SHORT, true).show()
                        }
                    } else {
                        // Starting from 5, the first wrong code shows "4 attempts remaining" and
                        // the fifth reaches 0, which triggers back navigation.
                        numberOfTries--
                        var activity = activity
                        if (activity != null) {
                            Toasty.warning(activity, "$numberOfTries attempts remaining", Toast.LENGTH_SHORT)
                                .show()
                        }
                        if (numberOfTries == 0) {
                            activity?.onBackPressed()
                        }
                        // The activity is read again after the back call, and the incorrect-OTP
                        // toast is shown only if one is still attached.
                        activity = getActivity()
                        if (activity != null) {
                            Toasty.error(activity, "Incorrect OTP !", Toast.LENGTH_SHORT, true).show()
                        }
                    }
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.Result?>,
                t: Throwable
            ) {
                if (view == null) return
                call.cancel()
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.setVisibility(View.GONE)
                requireView().findViewById<CardView>(R.id.button_verify)?.isEnabled = true
                val activity = activity
                if (activity != null) {
                    Toasty.error(activity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            }
        })
    }

    /**
     * Runs only after a successful verifyOTP and decides whether login completes, based on the
     * returned user's role.
     */
    private fun getUserDetails(token: String) {
        val apii: APIInterface =
            APIClient.getInstance()!!.authClient!!.create(APIInterface::class.java)
        // The profile endpoint takes the token as an Authorization-style value with the "Bearer "
        // prefix.
        val call: Call<SharedPrefManager.User> = apii.user_details("Bearer $token")
        call.enqueue(object : Callback<SharedPrefManager.User?> {
            override fun onResponse(
                call: Call<SharedPrefManager.User?>,
                response: Response<SharedPrefManager.User?>
            ) {
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.setVisibility(View.GONE)
                requireView().findViewById<CardView>(R.id.button_verify)?.isEnabled = true
                if (response.isSuccessful) {
                    val activity = activity
                    if (activity != null) {
                        // A null body on a successful response does nothing, so the user stays on
                        // this screen with the button enabled.
                        response.body()?.let { user ->
                            SharedPrefManager.getInstance(activity).userLogin(user)
                            if (user.role == SMSUtils.TEACHER_CODE || user.role == SMSUtils.PARENT_CODE) {
                                Toasty.success(activity, "Login Successful !", Toast.LENGTH_SHORT, true).show()
                                val intent = Intent(activity, MainActivity::class.java)
                                startActivity(intent)
                                // Finishing the host activity removes the login flow, so back from
                                // MainActivity does not return to this screen.
                                activity.finish()
                            } else {
                                Toasty.error(activity, "Currently this user cannot login !", Toast.LENGTH_SHORT, true)
                                    .show()
                            }
                        }
                    }
                } else {
                    val activity = activity
                    if (activity != null) {
                        // response.message() is the HTTP reason phrase and may be empty, depending
                        // on the server and protocol.
                        Toasty.error(activity, response.message(), Toast.LENGTH_SHORT, true).show()
                    }
                }
            }

            override fun onFailure(
                call: Call<SharedPrefManager.User?>,
                t: Throwable
            ) {
                if (view == null) return
                // This mirrors verifyOTP's failure path: the call is cancelled, the UI is reset
                // and the no-network message is shown.
                call.cancel()
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.setVisibility(View.GONE)
                requireView().findViewById<CardView>(R.id.button_verify)?.isEnabled = true
                val activity = activity
                if (activity != null) {
                    Toasty.error(activity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            }
        })
    }
}
