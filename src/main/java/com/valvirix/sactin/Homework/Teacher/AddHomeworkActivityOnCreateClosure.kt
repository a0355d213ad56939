/*
 * Forwards each touch event on a view to the given GestureDetector and returns whether the
 * detector handled it.
 */
package com.valvirix.sactin.Homework.Teacher

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

class AddHomeworkActivityOnCreateClosure(private val gestureDetector: GestureDetector) : View.OnTouchListener {
    override fun onTouch(view: View?, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }
}
