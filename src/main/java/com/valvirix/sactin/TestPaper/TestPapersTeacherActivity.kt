/*
 * Hosts the teacher test-paper navigation graph without passing start arguments. Up and back
 * presses pop the navigation stack, and the activity finishes once nothing remains to pop.
 */
package com.valvirix.sactin.TestPaper

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController

import com.valvirix.sactin.R

class TestPapersTeacherActivity : AppCompatActivity(){
    lateinit var navController: NavController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_paper)

        setSupportActionBar(findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbarLayout))
        navController = findNavController(R.id.nav_host_fragment)

    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // After handling home through onBackPressed, this still falls through, so the returned
        // value comes from super.
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        if(!navController.popBackStack())
            finish()
    }
}
