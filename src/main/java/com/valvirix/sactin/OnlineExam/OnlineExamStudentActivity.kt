/*
 * Shows one online exam to a student, taking both the student and the exam from Intent extras and
 * keeping them in shared companion fields.
 */
package com.valvirix.sactin.OnlineExam

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.NavController
import androidx.navigation.findNavController

import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

class OnlineExamStudentActivity : AppCompatActivity() {
    lateinit var navController: NavController

    /**
     * These static fields are readable anywhere once onCreate has run; reading one earlier throws
     * UninitializedPropertyAccessException.
     */
    companion object {
        lateinit var online_exam: OnlineExamModel
        lateinit var student: StudentModel
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_onlineexam_student)
        student = intent.getSerializableExtra("student") as StudentModel
        online_exam = intent.getSerializableExtra("online_exam") as OnlineExamModel
        navController = findNavController(R.id.nav_host_fragment)
    }

    override fun onBackPressed() {
        // popBackStack returns false when no fragment remains to pop, so only then the activity
        // closes.
        if (!navController.popBackStack())
            finish()
    }
}
