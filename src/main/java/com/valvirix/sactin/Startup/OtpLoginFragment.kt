/*
 * Collects a mobile number and the selected user-type tab, checks the number, and asks the auth
 * server to send an OTP. On success it passes the returned access key, user id and the number to
 * the verify screen in a navigation bundle. The continue button is disabled on tap. It is
 * re-enabled on each validation failure and in each network callback that still has a view, so a
 * second request cannot start while one is pending. The callbacks return early when the view is
 * gone, because Retrofit can deliver a result after the fragment's view is destroyed.
 */
package com.valvirix.sactin.Startup

import android.os.Bundle
import android.text.TextUtils
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast
import androidx.cardview.widget.CardView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.R
import com.google.android.material.tabs.TabLayout
import es.dmoral.toasty.Toasty
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class OtpLoginFragment : Fragment() {
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_otp_login, container, false)
    }

    override fun onViewCreated(
        view: View,
        savedInstanceState: Bundle?
    ) {
        super.onViewCreated(view, savedInstanceState)
        (context as LoginActivity).window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN)
        requireView().findViewById<CardView>(R.id.button_continue).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Disabling the button before anything else stops repeated taps from queuing
                // several OTP requests.
                requireView().findViewById<CardView>(R.id.button_continue).isEnabled =
                    false
                val mobile: String =
                    requireView().findViewById<EditText>(R.id.editTextMobile).getText().toString()
                // Trimming first means surrounding spaces neither pass the empty check nor break
                // the phone pattern match.
                requestOTP(mobile.trim())
            }
        })
        requireView().findViewById<ImageView>(R.id.imageViewBack).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                activity?.onBackPressed()
            }
        })
    }

    private fun requestOTP(mobileNumber: String) {
        val tab: TabLayout = requireView().findViewById(R.id.tabLayout)

        // The value stays 0 when selectedTabPosition is outside 0..2, for example -1 when no tab
        // is selected, and 0 is then sent as the type.
        var mobileType = 0
        when (tab.selectedTabPosition) {
            0 -> mobileType = SMSUtils.PARENT_CODE
            1 -> mobileType = SMSUtils.TEACHER_CODE
            2 -> mobileType = SMSUtils.STAFF_CODE
        }


        // Each rejection branch restores the button itself, because no network callback will run
        // to re-enable it.
        if (TextUtils.isEmpty(mobileNumber)) {
            requireView().findViewById<EditText>(R.id.editTextMobile).error = "Please Enter Mobile Number"
            requireView().findViewById<EditText>(R.id.editTextMobile).requestFocus()
            requireView().findViewById<CardView>(R.id.button_continue).isEnabled = true
            return
        } else if (!Patterns.PHONE.matcher(mobileNumber).matches()) {
            requireView().findViewById<EditText>(R.id.editTextMobile).error = "Please Enter Valid Mobile Number"
            requireView().findViewById<EditText>(R.id.editTextMobile).requestFocus()
            requireView().findViewById<CardView>(R.id.button_continue).isEnabled = true
            return
        }

        requireView().findViewById<ProgressBar>(R.id.progressBar).setVisibility(View.VISIBLE)

        // The double-bang operators throw NullPointerException if the client singleton or its
        // authClient has not been set up.
        val apii: APIInterface =
            APIClient.getInstance()!!.authClient!!.create(APIInterface::class.java)
        val call: Call<APIInterface.Model.OTPRequestResult> =
            apii.requestOTP(mobileNumber, mobileType)
        call.enqueue(object : Callback<APIInterface.Model.OTPRequestResult?> {
            override fun onResponse(
                call: Call<APIInterface.Model.OTPRequestResult?>,
                response: Response<APIInterface.Model.OTPRequestResult?>
            ) {
                // The callback can arrive after the view is destroyed, and requireView() would
                // then throw.
                if (view == null) return
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.setVisibility(View.GONE)
                requireView().findViewById<CardView>(R.id.button_continue)?.isEnabled = true
                if (response.isSuccessful) {
                    val activity = activity
                    if (activity != null) {
                        // body() is assumed non-null on a successful response; an empty 2xx body
                        // throws here.
                        Toasty.success(activity, response.body()!!.message, Toast.LENGTH_SHORT, true)
                            .show()
                    }
                    // These keys and types must match what OtpVerifyFragment reads: accessKey and
                    // mobile as strings, and user_id as an int read with getInt.
                    val bundle =
                        bundleOf(
                            "accessKey" to response.body()!!.accessKey,
                            "user_id" to response.body()!!.userId,
                            "mobile" to mobileNumber
                        )
                    findNavController().navigate(R.id.action_otploginFragment_to_otpVerifyFragment, bundle)
                } else {
                    // Only 500 is reported as a server error; any other non-2xx code, such as 404
                    // or 422, is shown as an unknown number.
                    if (response.code() == 500) {
                        val activity = activity
                        if (activity != null) {
                            Toasty.error(activity, "Server Error !", Toast.LENGTH_SHORT, true).show()
                        }
                    } else {
                        val activity = activity
                        if (activity != null) {
                            Toasty.error(activity, "Mobile Number Does Not Exist !", Toast.LENGTH_SHORT, true)
                                .show()
                        }
                    }
                }
            }

            override fun onFailure(
                call: Call<APIInterface.Model.OTPRequestResult?>,
                t: Throwable
            ) {
                if (view == null) return
                // On failure the call is cancelled before the UI is restored and the no-network
                // message is shown.
                call.cancel()
                requireView().findViewById<ProgressBar>(R.id.progressBar)?.setVisibility(View.GONE)
                requireView().findViewById<CardView>(R.id.button_continue)?.isEnabled = true
                val activity = activity
                if (activity != null) {
                    Toasty.error(activity, R.string.no_network_message, Toast.LENGTH_SHORT, true).show()
                }
            }
        })
    }

}
