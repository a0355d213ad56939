/*
 * Starts the student assessment screens: it reads the student from the launching Intent, passes it
 * to the navigation graph as start arguments, then installs the toolbar.
 */
package com.valvirix.sactin.Assessment

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.findNavController

import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

class StudentAssessmentActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_student_assessment)
        // This cast throws if the "student" extra is missing or holds another type.
        val student = intent.getSerializableExtra("student") as StudentModel

        // The controller is found only on first use, after setContentView has built the layout.
        val navController by lazy {
            findNavController(R.id.f)
        }

        val bundle = Bundle()
        bundle.putSerializable("student",student)

        navController.setGraph(R.navigation.student_assessment_navigation,bundle)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
    }

}
