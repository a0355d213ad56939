/*
 * Handles taps on a voice message's play button in a message list, driving one MediaPlayer that
 * the adapter shares across all rows. Each tap flips the row's isplaying flag. Starting a
 * different clip tears down the old player and resets the previously active row, starting the same
 * clip again just resumes it, and clearing the flag pauses it. The adapter fields now_playing,
 * previous_holder and mediaPlayer carry playback state between taps. While a clip plays, a
 * runnable that reposts itself keeps the active row's seek bar and elapsed time current.
 */
package com.valvirix.sactin.eLearn.student

import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Handler
import android.view.View
import android.widget.Toast
import com.valvirix.sactin.LiveClass.liveMediaPlayer.MessageModel
import com.valvirix.sactin.R
import java.io.IOException
import java.util.concurrent.TimeUnit

internal class OnlineMessagesAdapterOnBindViewHolderClosure3
    (private val adapter: OnlineMessagesAdapter, private val holder: OnlineMessagesAdapter.ViewHolder, private val item: MessageModel) : View.OnClickListener {

    override fun onClick(v: View) {
        // The flag is flipped first, so its new value decides the branch: true means start or
        // resume, false means pause.
        holder.isplaying = !holder.isplaying
        if (holder.isplaying) {
            // now_playing holds the voice source the shared player was last loaded with, so a
            // different source needs a fresh player.
            if (adapter.now_playing != item.voice) {
                // Releasing the old player and resetting the old row keeps only one row showing a
                // pause icon and progress.
                adapter.mediaPlayer?.stop()
                adapter.mediaPlayer?.release()
                adapter.mediaPlayer = null
                adapter.previous_holder?.imageViewPlay?.setImageResource(R.drawable.ic_play_arrow_black_24dp)
                adapter.previous_holder?.appCompatSeekBar?.progress = 0
                adapter.previous_holder?.textViewVoiceTime?.text = "00:00"
                adapter.previous_holder?.isplaying = false
                adapter.previous_holder?.progressVoice?.visibility = View.GONE
                // The update loop reads previous_holder rather than this holder, so it must point
                // at the row now playing.
                adapter.previous_holder = holder
                adapter.mediaPlayer = MediaPlayer()
                try {
                    adapter.mediaPlayer?.setDataSource(item.voice)
                    // prepareAsync returns before the clip is ready, so the spinner stays visible
                    // until the prepared listener below hides it and starts playback.
                    adapter.mediaPlayer?.prepareAsync()
                    adapter.mediaPlayer?.setAudioStreamType(AudioManager.STREAM_MUSIC)
                    holder.progressVoice?.visibility = View.VISIBLE
                } catch (e: IOException) {
                    Toast.makeText(holder.context, "Cannot Play", Toast.LENGTH_SHORT).show()
                    e.printStackTrace()
                }

                adapter.mediaPlayer?.setOnPreparedListener { mp ->
                    holder.progressVoice?.visibility = View.GONE
                    // The seek bar max is set in milliseconds, so currentPosition can be written
                    // to progress directly.
                    holder.appCompatSeekBar?.max = adapter.mediaPlayer!!.duration
                    val minutes = TimeUnit.MILLISECONDS.toMinutes(adapter.mediaPlayer!!.duration.toLong())
                    // The seconds are the remainder after whole minutes, so a duration of 125000
                    // ms gives 2 minutes and 125 - 120 = 5 seconds, shown as "02:05".
                    val seconds = TimeUnit.MILLISECONDS.toSeconds(adapter.mediaPlayer!!.duration.toLong()) - TimeUnit.MINUTES.toSeconds(minutes)
                    holder.textViewVoiceTotalTime?.text = String.format("%02d:%02d", minutes, seconds)
                    holder.imageViewPlay?.setImageResource(R.drawable.ic_pause_black_24dp)
                    adapter.mediaPlayer?.start()
                    val handler = Handler()
                    // Refreshes the seek bar and elapsed time every 500 ms while playing
                    adapter.mActivity?.runOnUiThread(object : Runnable {
                        override fun run() {
                            if (adapter.previous_holder != null) {
                                // The chain ends on the first tick where the row is no longer
                                // playing or the player is gone, so pausing stops the updates.
                                if (adapter.previous_holder?.isplaying!! && adapter.mediaPlayer != null) {
                                    val current = adapter.mediaPlayer!!.currentPosition
                                    adapter.previous_holder?.appCompatSeekBar?.progress = current
                                    val minutes = TimeUnit.MILLISECONDS.toMinutes(adapter.mediaPlayer!!.currentPosition.toLong())
                                    val seconds = TimeUnit.MILLISECONDS.toSeconds(adapter.mediaPlayer!!.currentPosition.toLong()) - TimeUnit.MINUTES.toSeconds(minutes)
                                    adapter.previous_holder?.textViewVoiceTime?.text = String.format("%02d:%02d", minutes, seconds)
                                    handler.postDelayed(this, 500)
                                }
                            }
                        }
                    })
                }
                // Recording the source lets a later tap on this same item take the resume branch
                // instead of reloading.
                adapter.now_playing = item.voice
            } else {
                // Same clip as before: the existing, already prepared player is resumed from its
                // position, and the update loop is started again.
                holder.imageViewPlay?.setImageResource(R.drawable.ic_pause_black_24dp)
                adapter.mediaPlayer?.start()
                val handler = Handler()
                adapter.mActivity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        if (adapter.previous_holder != null) {
                            if (adapter.previous_holder?.isplaying!! && adapter.mediaPlayer != null) {
                                val current = adapter.mediaPlayer!!.currentPosition
                                adapter.previous_holder?.appCompatSeekBar?.progress = current
                                val minutes = TimeUnit.MILLISECONDS.toMinutes(adapter.mediaPlayer!!.currentPosition.toLong())
                                val seconds = TimeUnit.MILLISECONDS.toSeconds(adapter.mediaPlayer!!.currentPosition.toLong()) - TimeUnit.MINUTES.toSeconds(minutes)
                                adapter.previous_holder?.textViewVoiceTime?.text = String.format("%02d:%02d", minutes, seconds)
                                handler.postDelayed(this, 500)
                            }
                        }
                    }
                })
            }
        } else {
            // The player and now_playing are kept, so the next tap resumes from here. The elapsed
            // time is written once, because the update loop stops when the flag is false.
            holder.imageViewPlay?.setImageResource(R.drawable.ic_play_arrow_black_24dp)
            adapter.mediaPlayer?.pause()
            if (adapter.mediaPlayer != null) {
                val minutes = TimeUnit.MILLISECONDS.toMinutes(adapter.mediaPlayer!!.currentPosition.toLong())
                val seconds = TimeUnit.MILLISECONDS.toSeconds(adapter.mediaPlayer!!.currentPosition.toLong()) - TimeUnit.MINUTES.toSeconds(minutes)
                holder.textViewVoiceTime?.text = String.format("%02d:%02d", minutes, seconds)
            }
        }
    }
}
