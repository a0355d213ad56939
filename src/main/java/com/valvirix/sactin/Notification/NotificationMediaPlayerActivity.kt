/*
 * Plays a notice's video in a PlayerView under its title. The player lives only from onStart to
 * onStop: each start builds, prepares and auto-plays a new player, and each stop releases it.
 */
package com.valvirix.sactin.Notification

import android.os.Bundle
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.ui.PlayerView
import com.valvirix.sactin.R

/** Plays the video of a notice ("video_link") under its title ("notification_title"). */
class NotificationMediaPlayerActivity : AppCompatActivity() {
    var player: SimpleExoPlayer? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_notification_media_player)
        findViewById<TextView>(R.id.textViewTitle).text = intent.getStringExtra("notification_title")
    }

    override fun onStart() {
        super.onStart()
        player = SimpleExoPlayer.Builder(this).build().also {
            findViewById<PlayerView>(R.id.player_view).player = it
            // A missing video_link becomes an empty URI rather than a null.
            it.setMediaItem(MediaItem.fromUri(intent.getStringExtra("video_link") ?: ""))
            it.prepare()
            it.playWhenReady = true
        }
    }

    override fun onStop() {
        super.onStop()
        player?.release()
        // Nulled after release, so nothing reaches a released player before the next onStart
        // builds another one.
        player = null
    }
}
