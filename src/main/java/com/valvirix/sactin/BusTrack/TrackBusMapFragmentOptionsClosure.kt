/*
 * Navigation options block that sets the slide animations used for enter, exit, pop enter and pop
 * exit.
 */
package com.valvirix.sactin.BusTrack

import androidx.navigation.NavOptionsBuilder

import com.valvirix.sactin.R

internal object TrackBusMapFragmentOptionsClosure : (NavOptionsBuilder) -> Unit
{
    override fun invoke(option: NavOptionsBuilder) {
        option.anim {
            enter = R.anim.side_in_left
            exit = R.anim.slide_out_left
            popEnter = R.anim.slide_in_right
            popExit = R.anim.slide_out_right
        }
    }
}
