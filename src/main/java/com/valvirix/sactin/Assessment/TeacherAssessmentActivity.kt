/*
 * Shows the teacher assessment layout, first setting the fragment's shared shouldReload flag so
 * the assessments are fetched again on each new activity.
 */
package com.valvirix.sactin.Assessment

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.R

class TeacherAssessmentActivity:AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        TeacherAssessmentFragment.shouldReload = true // a new list loads the assessments
        setContentView(R.layout.activity_teacher_assessment)
    }

}
