package com.valvirix.sactin.E_Diary

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.valvirix.sactin.R

/** A parent's view of a child's ("student_id") e-diary: hosts e_diary_student_navigation, whose screens have their own toolbars. */
class E_DiaryStudentActivity : AppCompatActivity() {

    companion object {
        var selected_student_id: Int = -1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        selected_student_id = intent.getIntExtra("student_id", -1)
        setContentView(R.layout.activity_navigation_host)
        findViewById<View>(R.id.toolbarLayout).visibility = View.GONE
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
            .setGraph(R.navigation.e_diary_student_navigation)
    }
}
