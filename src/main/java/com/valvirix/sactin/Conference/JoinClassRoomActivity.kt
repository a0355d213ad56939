package com.valvirix.sactin.Conference

import android.app.Activity
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.valvirix.sactin.Student.StudentModel

/** A parent's way into the chosen child's class (extra selected_student): the class room of the class, in [screen]. */
open class JoinClassRoomActivity(private val screen: Class<out Activity> = ClassRoomActivity::class.java) : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val student = intent.getSerializableExtra("selected_student") as StudentModel
        ChooseClassRoomActivity.openClassRoom(this, student.class_id, student.division_id, screen, student) { finish() }
    }
}

/** The same, in the conference grid. */
class JoinConferenceActivity : JoinClassRoomActivity(ConferenceActivity::class.java)
