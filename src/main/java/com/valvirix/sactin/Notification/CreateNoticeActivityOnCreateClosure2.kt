/*
 * Touch listener that hands every touch event to the wrapped GestureDetector and returns its
 * result as whether the touch was consumed.
 */
package com.valvirix.sactin.Notification

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

internal class CreateNoticeActivityOnCreateClosure2(private val gestureDetector: GestureDetector) :
    View.OnTouchListener {

    override fun onTouch(view: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }
}
