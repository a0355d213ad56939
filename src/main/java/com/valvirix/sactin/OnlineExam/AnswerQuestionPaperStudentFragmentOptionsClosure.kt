/*
 * Navigation options lambda: forward navigation slides screens upward, and popping back slides
 * them downward to reverse the motion.
 */
package com.valvirix.sactin.OnlineExam

import androidx.navigation.NavOptionsBuilder

import com.valvirix.sactin.R

internal object AnswerQuestionPaperStudentFragmentOptionsClosure: (NavOptionsBuilder) -> Unit{
    override fun invoke(option: NavOptionsBuilder) {
        option.anim {
            enter = R.anim.slide_in_up
            exit = R.anim.slide_out_up
            popEnter = R.anim.slide_in_down
            popExit = R.anim.slide_out_down
        }
    }
}
