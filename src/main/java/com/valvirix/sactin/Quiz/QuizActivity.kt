/*
 * Hosts the quiz navigation graph and passes it the student id from the launching intent as the
 * start argument "selected_student_id". Back presses step back through the graph before they leave
 * the activity.
 */
package com.valvirix.sactin.Quiz

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController

import com.valvirix.sactin.R

class QuizActivity : AppCompatActivity() {
    lateinit var navController: NavController
    var selected_student_id = -1
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_quiz)
        //GET SELECTED STUDNET ID

        selected_student_id = intent.getIntExtra("student_id", -1)
        val bundle = Bundle()
        bundle.putInt("selected_student_id",selected_student_id)
       navController = findNavController(R.id.nav_host_fragment)
        navController.setGraph(R.navigation.quiz_navgraph, bundle)
    }

    override fun onBackPressed() {
        // popBackStack returns false at the graph's start destination, and the activity then
        // closes.
        if (!navController.popBackStack()) {
            super.onBackPressed()
        }
    }
}
