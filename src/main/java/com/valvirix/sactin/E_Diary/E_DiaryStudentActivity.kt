package com.valvirix.sactin.E_Diary

import android.os.Bundle
import android.view.View
import com.valvirix.sactin.Common.NavigationHostActivity
import com.valvirix.sactin.R

/** A parent's view of a child's ("student_id") e-diary, whose screens have toolbars of their own. */
class E_DiaryStudentActivity : NavigationHostActivity(R.navigation.e_diary_student_navigation) {

    companion object {
        var selected_student_id: Int = -1
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        selected_student_id = intent.getIntExtra("student_id", -1)
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.toolbarLayout).visibility = View.GONE
    }
}
