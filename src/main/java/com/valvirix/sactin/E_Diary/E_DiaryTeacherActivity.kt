package com.valvirix.sactin.E_Diary

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.fragment.NavHostFragment
import com.valvirix.sactin.R

/** A teacher's (or the principal's) e-diary: hosts e_diary_teacher_navigation under its toolbar. */
class E_DiaryTeacherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_navigation_host)
        (supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController
            .setGraph(R.navigation.e_diary_teacher_navigation)
    }
}
