/*
 * Runs when the shared MediaPlayer has finished preparing. It hides the loading spinner on the
 * holder that asked for playback, sizes its seek bar to the duration in milliseconds, shows the
 * total time and a pause icon, and starts playback. It then starts a task that repeats every 500
 * ms and copies the player position into previous_holder's seek bar and time label. The task stops
 * rescheduling itself once that holder is not playing or the player is null.
 */
package com.valvirix.sactin.LiveClass.liveMediaPlayer

import android.media.MediaPlayer
import android.os.Handler
import android.view.View

import com.valvirix.sactin.R

import java.util.concurrent.TimeUnit

internal class MessagesAdapterOnBindViewHolderClosure3x1(private val play: MessagesAdapterOnBindViewHolderClosure3) : MediaPlayer.OnPreparedListener {
    override fun onPrepared(player: MediaPlayer) {
        play.holder.progressVoice.visibility=View.GONE
        // Using milliseconds for max keeps seek bar progress and seekTo values in the same unit;
        // e.g. 95000 ms shows "01:35".
        play.holder.appCompatSeekBar.max = play.adapter.mediaPlayer!!.duration
        val minutes2 = TimeUnit.MILLISECONDS.toMinutes(play.adapter.mediaPlayer!!.duration.toLong())
        val seconds2 = TimeUnit.MILLISECONDS.toSeconds(play.adapter.mediaPlayer!!.duration.toLong()) - TimeUnit.MINUTES.toSeconds(minutes2)
        play.holder.textViewVoiceTotalTime.text = String.format("%02d:%02d",minutes2,seconds2)
        play.holder.imageViewPlay.setImageResource(R.drawable.ic_pause_black_24dp)
        if (play.adapter.mediaPlayer != null)
            play.adapter.mediaPlayer!!.start()
        // Created without a looper argument, so it binds to the looper of the thread running
        // onPrepared; the repeated runs are posted there.
        val handler = Handler()
        // updates the playing holder's progress every 500 ms while it plays
        play.adapter.mActivity?.runOnUiThread(object : Runnable {
            // The loop writes progress to previous_holder, not play.holder. When playback ends,
            // the next tick writes a position above 0 while the player is not playing, so the seek
            // listener rewinds to 0 and clears isplaying, and the loop stops.
            override fun run() {
                if (   play.adapter.previous_holder!=null
                        && play.adapter.previous_holder!!.isplaying
                        && play.adapter.mediaPlayer!=null) {
                    val progress: Int =  play.adapter.mediaPlayer!!.currentPosition
                    play.adapter.previous_holder?.appCompatSeekBar?.progress = progress
                    val minutes = TimeUnit.MILLISECONDS.toMinutes(play.adapter.mediaPlayer!!.currentPosition.toLong())
                    val seconds = TimeUnit.MILLISECONDS.toSeconds(play.adapter.mediaPlayer!!.currentPosition.toLong()) - TimeUnit.MINUTES.toSeconds(minutes)
                    play.adapter.previous_holder?.textViewVoiceTime?.text = String.format("%02d:%02d",minutes,seconds)
                    // The loop reschedules only inside this check, so once a check fails no
                    // further updates are posted.
                    handler.postDelayed(this, 500)
                }
            }
        })
    }
}
