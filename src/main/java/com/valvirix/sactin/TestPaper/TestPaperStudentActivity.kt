/*
 * Hosts the student test-paper navigation graph. It reads the chosen student id from the launching
 * intent and passes it to the graph's start destination as arguments. The toolbar's up button and
 * the back key both step back through the navigation stack.
 */
package com.valvirix.sactin.TestPaper

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController

import com.valvirix.sactin.R

class TestPaperStudentActivity : AppCompatActivity(){
    lateinit var navController: NavController
    var selected_student_id=-1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_test_paper_student)

        setSupportActionBar(findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbarLayout))
        // -1 is kept when the intent carries no student_id, and it is forwarded unchanged.
        selected_student_id=intent.getIntExtra("student_id",-1)
        val args=Bundle()

        args.apply{
            putInt("student_id",selected_student_id)
        }
        navController = findNavController(R.id.nav_host_fragment)
        // Setting the graph in code with args is what delivers student_id to the start
        // destination's arguments.
        navController.setGraph(R.navigation.test_paper_student_navigation,args)
    }
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home.equals(item.itemId)) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onBackPressed() {
        // popBackStack returns false when nothing is left to pop, so the activity finishes instead
        // of showing an empty host.
        if(!navController.popBackStack())
            finish()
    }
}
