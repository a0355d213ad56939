/*
 * Shows the fee detail screen by inflating its layout when created, with no further state or
 * logic.
 */
package com.valvirix.sactin.Fees.Admin

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.R

class FeesDetailActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fees_detail)
    }
}
