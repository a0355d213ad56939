/*
 * Hosts a navigation graph and makes the back button step back through its fragments, closing the
 * activity only when none remain.
 */
package com.valvirix.sactin.VoiceMessage

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController
import com.valvirix.sactin.R

class SendVoiceActivity : AppCompatActivity() {

    lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_send_voice)
        // Must be set here, because onBackPressed reads it and lateinit would throw if it were
        // unset.
        navController = findNavController(R.id.nav_host_fragment)

    }

    override fun onBackPressed() {
        // popBackStack returns false when nothing can be popped, such as at the start destination.
        if(navController.popBackStack()==false){
            finish()
        }
    }
}
