/*
 * Plays back a recorded audio file whose URI arrives as the "output_uri" argument, with a
 * play/pause icon, a seek bar and elapsed and total time labels. onActivityCreated parses the URI,
 * builds the player through setupPlayer, then wires the controls. The seek bar listener, the play
 * click handler and its repeating refresh runnable all share the mediaPlayer field and the
 * isplaying flag. The user can go back, or pass the same URI on to the send screen. onDestroy
 * stops and releases the player.
 */
package com.valvirix.sactin.VoiceMessage

import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.findNavController
import com.valvirix.sactin.R
import java.util.concurrent.TimeUnit

class PlayVoiceFragment : Fragment() {
    /**
     * Whether the user wants playback running; the refresh runnable keeps rescheduling itself only
     * while this is true.
     */
    var isplaying: Boolean = false
    var mediaPlayer: MediaPlayer? = null
    private var outputUri: Uri? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_play_voice, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // This must come before setupPlayer, which builds the player from outputUri.
        outputUri = Uri.parse(arguments?.getString("output_uri"))
        setupPlayer()

        requireView().findViewById<AppCompatSeekBar>(R.id.appCompatSeekBar).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // A user drag pauses playback and clears isplaying so the refresh loop stops. It
                // then seeks to the dragged position, which is in milliseconds because the seek
                // bar max is the duration.
                if (mediaPlayer != null && fromUser) {
                    isplaying = false
                    mediaPlayer!!.pause()
                    requireView().findViewById<ImageView>(R.id.imageViewPlay).setImageResource(R.drawable.ic_play_circle_filled_black_24dp)
                    mediaPlayer!!.seekTo(progress)
                    // Splits milliseconds into minutes and leftover seconds, e.g. 125000 ms gives
                    // 2 min and 125 − 120 = 5 s, shown as "02:05".
                    val min = TimeUnit.MILLISECONDS.toMinutes(mediaPlayer!!.currentPosition.toLong())
                    val sec = TimeUnit.MILLISECONDS.toSeconds(mediaPlayer!!.currentPosition.toLong()) - TimeUnit.MINUTES.toSeconds(min)
                    requireView().findViewById<TextView>(R.id.textViewTime).text = String.format("%02d:%02d", min, sec)
                } else
                    if (progress > 0 && mediaPlayer != null) {
                        // Playback reached the end: rewind and reset the controls
                        if (!mediaPlayer!!.isPlaying) {
                            mediaPlayer!!.pause()
                            mediaPlayer!!.seekTo(0)
                            // Setting progress to 0 calls onProgressChanged again, but the
                            // progress > 0 check keeps that call from reaching this branch again.
                            requireView().findViewById<AppCompatSeekBar>(R.id.appCompatSeekBar).progress = 0
                            isplaying = false
                            requireView().findViewById<ImageView>(R.id.imageViewPlay).setImageResource(R.drawable.ic_play_circle_filled_black_24dp)
                            val min = TimeUnit.MILLISECONDS.toMinutes(mediaPlayer!!.currentPosition.toLong())
                            val sec = TimeUnit.MILLISECONDS.toSeconds(mediaPlayer!!.currentPosition.toLong()) - TimeUnit.MINUTES.toSeconds(min)
                            requireView().findViewById<TextView>(R.id.textViewTime).text = String.format("%02d:%02d", min, sec)
                        }
                    }
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {
            }

            override fun onStopTrackingTouch(seekBar: SeekBar) {
            }
        })
        requireView().findViewById<ImageView>(R.id.imageViewPlay).setOnClickListener {
            // Toggling the flag is what ends the refresh loop: once it is false, the runnable's
            // next check declines to repost.
            isplaying = !isplaying
            if (isplaying) {
                requireView().findViewById<ImageView>(R.id.imageViewPlay).setImageResource(R.drawable.ic_pause_circle_filled_black_24dp)
                mediaPlayer?.start()
                // The click runs on the UI thread, so this handler posts its delayed runs back to
                // the main looper.
                val handler = Handler()

                // Refresh the seek bar and elapsed time every 500 ms, while it plays and the screen is there
                activity?.runOnUiThread(object : Runnable {
                    override fun run() {
                        // The loop also ends once onDestroy has nulled the player or the
                        // fragment's view is gone.
                        if (isplaying && mediaPlayer != null && view != null) {
                            val mCurrentPosition = mediaPlayer!!.currentPosition

                            // The progress change this causes goes to the seek bar listener with
                            // fromUser false. That is how the end of playback is detected and the
                            // controls are reset.
                            requireView().findViewById<AppCompatSeekBar>(R.id.appCompatSeekBar)?.progress = mCurrentPosition
                            val min = TimeUnit.MILLISECONDS.toMinutes(mediaPlayer!!.currentPosition.toLong())
                            val sec = TimeUnit.MILLISECONDS.toSeconds(mediaPlayer!!.currentPosition.toLong()) - TimeUnit.MINUTES.toSeconds(min)
                            requireView().findViewById<TextView>(R.id.textViewTime)?.let { it.text = String.format("%02d:%02d", min, sec) }

                            // Reposting this same runnable keeps the refresh loop going every 500
                            // ms.
                            handler.postDelayed(this, 500)
                        }
                    }
                })
            } else {
                requireView().findViewById<ImageView>(R.id.imageViewPlay).setImageResource(R.drawable.ic_play_circle_filled_black_24dp)
                mediaPlayer?.pause()
                val min = TimeUnit.MILLISECONDS.toMinutes(mediaPlayer!!.currentPosition.toLong())
                val sec = TimeUnit.MILLISECONDS.toSeconds(mediaPlayer!!.currentPosition.toLong()) - TimeUnit.MINUTES.toSeconds(min)
                requireView().findViewById<TextView>(R.id.textViewTime).text = String.format("%02d:%02d", min, sec)
            }
        }

        // Cancel and the close icon both leave the screen the same way.
        requireView().findViewById<AppCompatButton>(R.id.appCompatButtonCancel).setOnClickListener { activity?.onBackPressed() }

        requireView().findViewById<ImageView>(R.id.imageViewClose).setOnClickListener { activity?.onBackPressed() }

        requireView().findViewById<AppCompatButton>(R.id.appCompatButton).setOnClickListener {
            // Forwards the URI as a string under the same key this fragment reads its own argument
            // from.
            val bundle = bundleOf("output_uri" to outputUri.toString())
                findNavController().navigate(R.id.action_PlayVoiceFragment_to_SendVoiceFragment, bundle)

        }
    }

    /**
     * Releases any earlier player before creating a new one, so only one player holds the audio
     * resources.
     */
    private fun setupPlayer() {
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
        }

        if (mediaPlayer != null) {
            mediaPlayer?.release()
        }
        mediaPlayer = null
        // MediaPlayer.create returns null if the URI cannot be opened. The let block is then
        // skipped, and the later mediaPlayer?. calls do nothing.
        mediaPlayer = MediaPlayer.create(context, outputUri)
        mediaPlayer?.let { player ->
            player.setOnPreparedListener(
                object : MediaPlayer.OnPreparedListener {
                    override fun onPrepared(preparedPlayer: MediaPlayer?) {
                        // Duration is in milliseconds, so seek bar positions and currentPosition
                        // share the same unit.
                        requireView().findViewById<AppCompatSeekBar>(R.id.appCompatSeekBar).max = mediaPlayer!!.duration

                        val min = TimeUnit.MILLISECONDS.toMinutes(mediaPlayer!!.duration.toLong())
                        val sec = TimeUnit.MILLISECONDS.toSeconds(mediaPlayer!!.duration.toLong()) - TimeUnit.MINUTES.toSeconds(min)
                        requireView().findViewById<TextView>(R.id.textViewTotalTime).text = String.format("%02d:%02d", min, sec)
                    }
                })
        }

    }


    /**
     * Stops and releases the player when the fragment is destroyed. Clearing the field also makes
     * the refresh runnable's null check end its loop.
     */
    override fun onDestroy() {
        super.onDestroy()

        if (mediaPlayer != null) {
            mediaPlayer?.stop()
        }
        if (mediaPlayer != null) {
            mediaPlayer?.release()
        }
        mediaPlayer = null
    }

    companion object {
        /**
         * Returns a fragment with no arguments bundle attached.
         */
        fun newInstance(): PlayVoiceFragment {
            return PlayVoiceFragment()
        }
    }
}
