package com.valvirix.sactin.OnlineExam

import androidx.fragment.app.Fragment

/** The teacher's online exams; its callers use only its list's click listener. */
class ExamListTeacherFragment : Fragment() {

    interface OnListClickListener {
        fun onListClick(item: OnlineExamModel?)
    }
}
