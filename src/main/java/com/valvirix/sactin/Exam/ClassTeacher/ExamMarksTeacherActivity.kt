/*
 * Hosts the teacher's marks screens. It sets the toolbar as the action bar and puts a navigation
 * host built from the view-marks graph into the fragment container. It routes the toolbar's Up
 * button to back handling.
 */
package com.valvirix.sactin.Exam.ClassTeacher

import android.os.Bundle
import android.view.MenuItem

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment

import com.valvirix.sactin.R

class ExamMarksTeacherActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_exam_marks_teacher)

        val toolbar = findViewById<Toolbar>(R.id.toolbarLayout)
        setSupportActionBar(toolbar)
        val navHostFragment = NavHostFragment.create(R.navigation.view_marks_navigation, null)

        // Making the host the primary navigation fragment lets back presses pop its own stack
        // before the activity finishes.
        supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, navHostFragment)
                .setPrimaryNavigationFragment(navHostFragment)
                .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The Up arrow behaves exactly like the back button here.
        if (item.itemId == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
