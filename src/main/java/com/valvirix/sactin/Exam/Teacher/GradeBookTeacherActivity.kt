/*
 * Shows the teacher's grade book menu, where each of two cards opens its own screen: one opens the
 * mark-entry activity and the other opens the mark-viewing activity. The toolbar is installed as
 * the action bar, so its home button reaches onOptionsItemSelected.
 */
package com.valvirix.sactin.Exam.Teacher

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.valvirix.sactin.Exam.ClassTeacher.ExamMarksTeacherActivity
import com.valvirix.sactin.R

class GradeBookTeacherActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_grade_book_teacher)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))

        findViewById<CardView>(R.id.layout_create_marklist).setOnClickListener {
            val intent = Intent(this@GradeBookTeacherActivity, ExamMarksTeacherActivity::class.java)
            startActivity(intent)
        }

        findViewById<CardView>(R.id.layout_view_marks).setOnClickListener {
            val intent = Intent(this@GradeBookTeacherActivity, ViewMarksTeacherActivity::class.java)
            startActivity(intent)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // The toolbar's home arrow acts like the system back button; any other menu item goes
            // to the default handling.
            onBackPressed()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }
}
