/*
 * Per-frame animator listener that moves a map marker toward a target by adding a share of the
 * given latitude and longitude offsets. Each frame it uses only the progress made since the frame
 * before, which is kept in a shared AtomicReference. That reference must hold a non-null start
 * value before the first frame.
 */
package com.valvirix.sactin.BusTrack

import android.animation.ValueAnimator

import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker

import java.util.concurrent.atomic.AtomicReference

internal class TrackMapActivityChangePositionSmoothlyClosure( private val previousStep: AtomicReference<Float?>,
                              private val marker: Marker,
                              private val deltaLatitude: Double,
                              private val deltaLongitude : Double) :
    ValueAnimator.AnimatorUpdateListener {

    override fun onAnimationUpdate(animator: ValueAnimator) {

        // The animated value is a percentage; only the part covered since the last frame is applied
        val deltaStep=(animator.animatedValue as Float)-previousStep.get()!!
        // The current value is saved so the next frame subtracts from it and each step is applied
        // once.
        previousStep.set(animator.animatedValue as Float)

        // If progress goes from 20 to 50, deltaStep is 30, so the marker moves by 0.3 of
        // deltaLatitude and 0.3 of deltaLongitude.
        marker.position = LatLng(
            marker.position.latitude+(deltaLatitude * deltaStep * 1 / 100),
            marker.position.longitude+(deltaLongitude * deltaStep * 1 / 100))
    }

}
