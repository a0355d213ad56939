/*
 * Builds a NavHostFragment for the conference graph in code, places it over the whole content
 * area, and hands the chosen child to the graph's start screen as the argument "student".
 */
package com.valvirix.sactin.Conference

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment

import com.valvirix.sactin.R

/** Hosts the conference graph (ConferenceHomeFragment, then the room) for the chosen child (extra selected_student). */
class ConferenceHomeActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After recreation the fragment manager restores the host by itself; adding a new one here
        // would stack a second host.
        if (savedInstanceState != null) return
        val host = NavHostFragment.create(R.navigation.conference_navigation,
            bundleOf("student" to intent.getSerializableExtra("selected_student")))
        supportFragmentManager.beginTransaction()
            .replace(android.R.id.content, host)
            .setPrimaryNavigationFragment(host)
            .commit()
    }
}
