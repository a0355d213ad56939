/*
 * Listens to one row's player and mirrors its state in that row's views. Buffering shows the
 * progress bar, being ready hides both the progress bar and the video thumbnail, and a playback
 * error releases the player.
 */
package com.valvirix.sactin.Feeds

import android.view.View

import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.Player

class FeedsAdapterViewHolderListenerClosure(val holder: FeedsAdapter.ViewHolder): Player.EventListener{

    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)
        holder.player_view?.player?.release()
    }
    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
        super.onPlayerStateChanged(playWhenReady, playbackState)
        // States other than buffering and ready leave both views as they are, so the thumbnail
        // reappears only if other code shows it again.
        if (playbackState == Player.STATE_BUFFERING) {
            holder.progressBar?.visibility = View.VISIBLE
        }
        if (playbackState == Player.STATE_READY) {
            holder.progressBar?.visibility = View.GONE
            holder.imageViewVideoThumbnail?.visibility = View.GONE
        }

    }
}
