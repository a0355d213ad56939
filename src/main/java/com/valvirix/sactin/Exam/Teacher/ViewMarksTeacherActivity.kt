/*
 * Hosts the teacher mark-viewing screen: it inflates its layout, then creates a navigation host
 * for the marks graph and places it in the fragment container.
 */
package com.valvirix.sactin.Exam.Teacher

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.valvirix.sactin.R

class ViewMarksTeacherActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_view_exam_marks_teacher)

        val navHostFragment = NavHostFragment.create(R.navigation.view_marks_teacher_navigation, null)
        // Marking the host as primary lets it take system back presses for its own back stack.
        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, navHostFragment)
            .setPrimaryNavigationFragment(navHostFragment)
            .commit()
    }
}
