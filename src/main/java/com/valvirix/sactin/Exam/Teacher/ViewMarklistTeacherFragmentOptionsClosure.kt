/*
 * Supplies a navigation-options block that sets enter, exit, pop-enter and pop-exit animations,
 * for a navigate call taking a NavOptionsBuilder lambda.
 */
package com.valvirix.sactin.Exam.Teacher

import androidx.navigation.NavOptionsBuilder
import com.valvirix.sactin.R

internal object ViewMarklistTeacherFragmentOptionsClosure : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        builder.anim {
            enter = R.anim.side_in_left
            exit = R.anim.slide_out_left
            popEnter = R.anim.slide_in_right
            popExit = R.anim.slide_out_right
        }
    }

}
