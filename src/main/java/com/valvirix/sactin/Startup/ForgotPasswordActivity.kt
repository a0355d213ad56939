/*
 * Shows the forgot-password screen: the send-OTP button only opens VerifictaionActivity, and the
 * back image closes this screen.
 */
package com.valvirix.sactin.Startup

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.valvirix.sactin.R
import kotlinx.android.synthetic.main.activity_forgot_password.*

class ForgotPasswordActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_forgot_password)

        button_sent_otp.setOnClickListener {
            startActivity(Intent(this@ForgotPasswordActivity, VerifictaionActivity::class.java))
        }

        // finish returns to whichever activity started this one.
        imageViewBack.setOnClickListener { finish() }

    }
}
