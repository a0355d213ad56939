/*
 * Plays one video URL taken from the launching intent in a full-screen ExoPlayer view, picking a
 * progressive, HLS or DASH source from the URL's last path segment. The player is built and torn
 * down by lifecycle callbacks split by API level: onStart and onStop above SDK 23, onResume and
 * onPause at or below it, with onResume also building whenever no player exists. The activity
 * listens to its own player, showing a progress bar while buffering and rebuilding the player when
 * a source error comes from falling behind a live window. Buttons inside the player view toggle
 * orientation and open a track-selection dialog bound to the player's selector.
 */
package com.valvirix.sactin.Feeds

import android.content.DialogInterface
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.LiveClass.liveMediaPlayer.TrackSelectionDialog
import com.valvirix.sactin.R
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.BehindLiveWindowException
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.source.dash.DashMediaSource
import com.google.android.exoplayer2.source.dash.DefaultDashChunkSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import com.google.android.exoplayer2.util.Util

class FullScreenPlayerActivity : AppCompatActivity(), Player.EventListener{
    var player : ExoPlayer? = null
    var playerView : PlayerView? = null
    var player_event_listner : Player.EventListener? = null
    var video_url :String?=null
    var trackSelector : DefaultTrackSelector? = null
    var videoSource : MediaSource? = null
    /**
     * Created in InitializeExoPlayer and shared by the player and by the non-cached HLS and DASH
     * data sources, so buildMediaSource must run only after it is set.
     */
    var DEFAULT_BANDWIDTH_METER : DefaultBandwidthMeter? = null
    /**
     * True means the next tap on the rotation button requests landscape; each tap flips it.
     */
    var landscape_orientation = true
    /**
     * Player position in milliseconds, captured just before the player is released on pause or
     * stop.
     */
    private var currenyPosition: Long = 0
    /**
     * Blocks a second dialog from opening; the dialog's dismiss listener clears it.
     */
    internal var isShowingTrackSelectionDialog = false
    /**
     * Defaults to true when the extra is absent and only changes how HLS sources are built.
     */
    var usecache = true
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_full_screen_player)

        video_url = intent.getStringExtra("video_url")
        usecache = intent.getBooleanExtra("usecache",true)
        // Without a URL the toolbar and back button are left unset.
        if(video_url==null)
            return
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))

        findViewById<ImageView>(R.id.imageViewBack).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                onBackPressed()
            }
        })
    }

    fun InitializeExoPlayer() {
        // An initial estimate of 300000 bits per second is used before any bandwidth is measured,
        // so adaptive selection starts from a low bitrate.
        DEFAULT_BANDWIDTH_METER = DefaultBandwidthMeter.Builder(this).setInitialBitrateEstimate(300000).build()
        var  v_TrackSelectionFactory = AdaptiveTrackSelection.Factory()
        // This local selector, not the trackSelector field, is what the player uses and what the
        // settings dialog edits.
        var selector = DefaultTrackSelector(this, v_TrackSelectionFactory)
        player = SimpleExoPlayer.Builder(this).setTrackSelector(selector).setBandwidthMeter(DEFAULT_BANDWIDTH_METER!!).build()
        var playerView1 = findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.player_view)
        playerView1.setPlayer(player)

        var uri = Uri.parse(video_url)
        videoSource = buildMediaSource(uri, usecache)
        player!!.prepare(videoSource!!)
        player!!.setPlayWhenReady(true)

        //disable player controller from start
        findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.player_view).hideController()
        findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.player_view).setControlDispatcher(FeedsAdapter.PlayerControlDispatcher())
        // Registered after prepare; onStop removes it again on every API level.
        player!!.addListener(this)

        findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.player_view).findViewById<ImageView>(R.id.screen_rotation).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                if(landscape_orientation){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    landscape_orientation = false
                }
                else{
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    landscape_orientation = true
                }
            }
        })

        findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.player_view).findViewById<ImageView>(R.id.exo_settings).setOnClickListener(object :
            View.OnClickListener {
            override fun onClick(view: View) {
                // Skips the dialog if one is already open or if the selector has no tracks to
                // offer.
                if (!isShowingTrackSelectionDialog
                    && TrackSelectionDialog.willHaveContent(selector)
                ) {
                    isShowingTrackSelectionDialog = true
                    val trackSelectionDialog =
                        TrackSelectionDialog.createForTrackSelector(selector,
                            DialogInterface.OnDismissListener {
                                isShowingTrackSelectionDialog =
                                    false
                            }
                        )
                    trackSelectionDialog.show(supportFragmentManager,  /* tag= */null)
                }
            }
        })
    }

    /**
     * Chooses by substring, not suffix, of the last path segment, checked in order: "clip.mp4"
     * gives a progressive source, "master.m3u8" gives HLS, and anything else, including a URL with
     * no path, gives DASH. A segment like "mp4_list.m3u8" matches "mp4" first and is played as
     * progressive.
     */
    private fun buildMediaSource(uri: Uri, usecache: Boolean = true): MediaSource {
        var uri_ =  uri.lastPathSegment
        if(uri_==null)
            // A missing last segment becomes empty so the contains checks fall through to DASH.
            uri_ = ""

        if(uri_.contains("mp3") || uri_.contains("mp4"))
        {
            return ProgressiveMediaSource.Factory(DefaultHttpDataSourceFactory("exoplayer-codelab"))
                .createMediaSource(uri)
        }
        else if(uri_.contains("m3u8")) {
            if(usecache)
                // Chunkless preparation lets HLS prepare from the playlist without first
                // downloading media segments.
                return HlsMediaSource.Factory(CacheDataSourceFactory(this, 100 * 1024 * 1024, 5 * 1024 * 1024))
                    .setAllowChunklessPreparation(true)
                    .createMediaSource(uri)
            else
                return HlsMediaSource.Factory( DefaultDataSourceFactory(this,
                    SMSUtils.getUserAgent(this, "Sactin_ExoPlayer"), DEFAULT_BANDWIDTH_METER))
                    .setAllowChunklessPreparation(true)
                    .createMediaSource(uri)
        }
        else{
            val dashChunkSourceFactory = DefaultDashChunkSource.Factory(
                DefaultHttpDataSourceFactory("ua", DEFAULT_BANDWIDTH_METER))
            val manifestDataSourceFactory = DefaultHttpDataSourceFactory("exoplayer-codelab")
            return DashMediaSource.Factory(dashChunkSourceFactory, manifestDataSourceFactory)
                .createMediaSource(uri)
        }
    }

    override fun onResume() {
        super.onResume()
        // On SDK 23 and below this is the only build point; above it, this builds only when
        // onStart left no player.
        if (Util.SDK_INT <= 23 || player == null) {
            InitializeExoPlayer()
            if (playerView != null)
                playerView?.onResume()
        }
    }

    override fun onStart() {
        super.onStart()

        // Above SDK 23 the player is built as soon as the activity is visible, paired with release
        // in onStop.
        if (Util.SDK_INT > 23) {
            InitializeExoPlayer()
            if (playerView != null)
                playerView?.onResume()

        }
    }

    override fun onPause() {
        super.onPause()
        // At or below SDK 23 the player is released here, pairing with the build in onResume.
        if (Util.SDK_INT <= 23) {
            player?.let {
                currenyPosition = it.currentPosition
            }
            playerView?.onPause()
            releasePlayer()
        }

        // Hidden on every pause so a stale spinner is not left over the paused view.
        findViewById<ProgressBar>(R.id.progress_video)?.visibility = View.GONE

    }

    override fun onStop() {
        super.onStop()
        if (player != null)
            // Detached before release so no state callbacks reach the activity while it is
            // stopped.
            player?.removeListener(this)
        if (Util.SDK_INT > 23) {
            player?.let {
                currenyPosition = it.currentPosition
            }


            playerView?.onPause()
            releasePlayer()
        }
    }

    private fun releasePlayer() {
        // The null check makes repeated calls harmless, and nulling player makes the next onResume
        // rebuild it.
        if (player != null) {
            if(player_event_listner!=null && player!=null)
                // Only removes that listener when it has been set; the activity's own listener is
                // removed in onStop.
                player!!.removeListener(player_event_listner!!)
            player!!.stop()
            player!!.release()
            player = null
            trackSelector = null

        }
    }

    /**
     * Only source errors qualify; the cause chain is walked so a BehindLiveWindowException wrapped
     * at any depth still returns true.
     */
    private fun isBehindLiveWindow(e: ExoPlaybackException): Boolean {
        if (e.type != ExoPlaybackException.TYPE_SOURCE) {
            return false
        }
        var cause: Throwable? = e.getSourceException()
        while (cause != null) {
            if (cause is BehindLiveWindowException) {
                return true
            }
            cause = cause.cause
        }
        return false
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
        super.onTracksChanged(trackGroups, trackSelections)
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        super.onPlayerError(error)
        // A live stream that fell behind its window is recovered by building a fresh player for
        // the same URL; other errors only reach the default handler.
        if (isBehindLiveWindow(error)) {
            releasePlayer()
            InitializeExoPlayer()
        }
    }

    override fun onPositionDiscontinuity(reason: Int) {
        super.onPositionDiscontinuity(reason)
    }


    override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {

        super.onPlayerStateChanged(playWhenReady, playbackState)
        when(playbackState){

            // The spinner shows while buffering and hides once ready; idle and ended leave it as
            // it was.
            Player.STATE_BUFFERING -> {
                findViewById<ProgressBar>(R.id.progress_video)?.visibility = View.VISIBLE
            }


            Player.STATE_IDLE -> {

            }


            Player.STATE_READY -> {
                findViewById<ProgressBar>(R.id.progress_video)?.visibility = View.GONE

            }


            Player.STATE_ENDED -> {

            }
            else -> {

            }


        }

    }

}
