/*
 * Listens to a live-status value and stores it as an Int in activity.liveStatus. When the status
 * is 1, the status text is hidden. On updates after the first, playback is restarted after a
 * 5-second delay: an existing player is retried and seeked to its default position, otherwise
 * ExoPlayer is initialized. firstTime is set to false at the end of every callback, so the initial
 * read never restarts playback.
 */
package com.valvirix.sactin.eLearn.student

import android.os.Handler
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView
import com.valvirix.sactin.R
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import java.util.concurrent.atomic.AtomicReference

internal class OnlineClassPlayerNewActivityInitLiveStatusClosure(val activity: OnlineClassPlayerNewActivity, private val firstTime: AtomicReference<Boolean?>)
    : ValueEventListener {
    override fun onCancelled(error: DatabaseError) {
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        Log.d("livestatus",snapshot.toString())

        // A null or non-numeric value leaves the previous liveStatus unchanged.
        snapshot.getValue(Long::class.java)?.let {
            activity.liveStatus = it.toInt()
        }
        if(activity.liveStatus==1){
            activity.findViewById<TextView>(R.id.textViewLiveStatus)?.visibility = View.GONE
            // A null firstTime also skips the restart, because only false passes.
            if(firstTime.get() == false){
                if(activity.player!=null){
                    Handler().postDelayed({
                        activity.findViewById<ProgressBar>(R.id.progress_video)?.visibility = View.VISIBLE
                        activity.player?.retry()
                        activity.player?.seekToDefaultPosition()
                    },5000)
                }else{
                    Handler().postDelayed({
                        activity.findViewById<ProgressBar>(R.id.progress_video)?.visibility = View.VISIBLE
                        activity.InitializeExoPlayer()
                    },5000)
                }
            }
        }
        firstTime.set(false)

    }


}
