/*
 * Hosts the bus-tracking navigation graph: onCreate inflates the layout, then puts a
 * NavHostFragment built from that graph, with no start arguments, into the container.
 */
package com.valvirix.sactin.BusTrack

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment

import com.valvirix.sactin.R

class BusTrackActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bus_track)
        val navHostFragment = NavHostFragment.create(R.navigation.bus_track_navigation,null)
        // Making the host the primary navigation fragment lets it handle system back presses.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, navHostFragment)
            .setPrimaryNavigationFragment(navHostFragment)
            .commit()
    }
}
