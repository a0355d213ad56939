/*
 * Handles taps on a voice message's play button. One MediaPlayer and the last playing row are
 * shared through the adapter's mediaPlayer, now_playing and previous_holder. Each tap flips the
 * row's isplaying flag: off pauses, and on either resumes the same voice or starts a new one. A
 * new start releases the old player, resets the previous row's controls and prepares a new player
 * asynchronously; the prepared listener then takes over.
 */
package com.valvirix.sactin.LiveClass.liveMediaPlayer

import android.media.MediaPlayer
import android.view.View
import android.widget.Toast

import com.valvirix.sactin.R

import java.io.IOException

/** Plays or pauses a voice message; one voice plays at a time. */
internal class MessagesAdapterOnBindViewHolderClosure3(
    val adapter: MessagesAdapter,
    val holder: MessagesAdapter.ViewHolder,
    private val item: MessageModel
) : View.OnClickListener {

    override fun onClick(view: View?) {
        holder.isplaying = !holder.isplaying
        val player = adapter.mediaPlayer
        if (!holder.isplaying) {
            holder.imageViewPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp)
            player?.pause()
        } else if (player != null && adapter.now_playing == item.voice && adapter.previous_holder == holder) {
            MessagesAdapterOnBindViewHolderClosure3x1(this).onPrepared(player) // resume
        } else {
            player?.release()
            adapter.previous_holder?.apply {
                isplaying = false
                imageViewPlay.setImageResource(R.drawable.ic_play_arrow_black_24dp)
                appCompatSeekBar.progress = 0
                textViewVoiceTime.text = "00:00"
                progressVoice.visibility = View.GONE
            }
            holder.isplaying = true
            adapter.previous_holder = holder
            adapter.now_playing = item.voice
            holder.progressVoice.visibility = View.VISIBLE
            adapter.mediaPlayer = MediaPlayer().apply {
                setOnPreparedListener(MessagesAdapterOnBindViewHolderClosure3x1(this@MessagesAdapterOnBindViewHolderClosure3))
                try {
                    setDataSource(item.voice)
                    prepareAsync()
                } catch (e: IOException) {
                    Toast.makeText(holder.context, "Cannot Play", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }
}
