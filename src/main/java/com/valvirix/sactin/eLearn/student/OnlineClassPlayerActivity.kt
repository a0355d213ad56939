/*
 * Plays one online class with ExoPlayer and keeps this viewer's presence under the class node in
 * Firebase Realtime Database. onCreate reads the class and the optional student, finds the class
 * node from its code, and registers a disconnect write of the viewer record, so the server writes
 * it if the connection drops. onStart marks the viewer online and builds the player, and onStop
 * writes the plain record back and releases the player, so each start pairs with one stop.
 * Subclasses change behaviour through the protected open factories, which supply the click
 * listeners, the viewer ordering, the load error policy and the download cancel action.
 */
package com.valvirix.sactin.eLearn.student

import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.google.firebase.database.DatabaseReference
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Api.APIInterface
import com.valvirix.sactin.LiveClass.OnlineViewersModel
import com.valvirix.sactin.LiveClass.liveMediaPlayer.MediaPlayerActivity1
import com.valvirix.sactin.LiveClass.liveMediaPlayer.ViewersAdapter
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

import retrofit2.Callback

/** Plays an online class (live from the streaming server, or its recording from the bucket, which one may download)
 *  and lists who watches it. Started with the class ("class") and the child watching ("student"), if any. */
open class OnlineClassPlayerActivity : AppCompatActivity() {
    lateinit var mClass: OnlineClassModel
    /**
     * Null when no "student" extra was given. It then goes to MediaPlayerActivity1.viewer as null,
     * and setOnlineClassViewed sends nothing.
     */
    var student: StudentModel? = null
    var player: SimpleExoPlayer? = null
    /**
     * Made anew in each InitializeExoPlayer, so showVideoQualityDialog needs onStart to have run
     * first.
     */
    lateinit var trackSelector: DefaultTrackSelector
    var isShowingTrackSelectionDialog = false
    lateinit var classRef: DatabaseReference
    private lateinit var me: OnlineViewersModel
    private lateinit var viewerRef: DatabaseReference

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_online_class_player)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        mClass = intent.getSerializableExtra("class") as OnlineClassModel
        student = intent.getSerializableExtra("student") as StudentModel?
        title = mClass.online_class_topic
        // The !! throws when the class has no code.
        classRef = MediaPlayerActivity1.classRef(mClass.online_class_code!!)
        me = MediaPlayerActivity1.viewer(this, student)
        // Each viewer has one child keyed by role and id: user_role r with user_id 12 gives
        // "r_12", so rejoining overwrites the same entry.
        viewerRef = classRef.child("viewers").child("${me.user_role}_${me.user_id}")
        // The Firebase server applies this write when the client disconnects, whatever the
        // activity's state.
        viewerRef.onDisconnect().setValue(me)
        MediaPlayerActivity1.showViewers(this, classRef, viewersListener(), isLive(), viewersOrder())
        findViewById<View>(R.id.imageViewQuality).setOnClickListener(qualityListener())
        findViewById<View>(R.id.textViewLiveStatus).visibility = View.GONE
        // Only a recording, which has a link, offers the download button.
        findViewById<View>(R.id.imageViewDownload).visibility = if (isLive()) View.GONE else View.VISIBLE
        findViewById<View>(R.id.imageViewDownload).setOnClickListener { showDownloadConfirmDialog() }
    }

    // the closures of this player; each player has its own
    protected open fun qualityListener(): View.OnClickListener = OnlineClassPlayerActivityInitializeExoPlayerClosure(this)
    protected open fun viewersListener(): ViewersAdapter.OnListClickListener = OnlineClassPlayerActivitySetUpViewersRecyclerViewListenerClosure()
    /**
     * Returning null passes no ordering to showViewers.
     */
    protected open fun viewersOrder(): Comparator<OnlineViewersModel>? = null
    protected open fun loadErrorPolicy(): LoadErrorHandlingPolicy = OnlineClassPlayerActivityInitializeExoPlayerMediaSourceClosure()
    protected open fun downloadCancelled(): DialogInterface.OnClickListener = OnlineClassPlayerActivityShowDownloadConfirmDialogClosure3

    /** A class without a link is broadcast live; one with a link is a recording. */
    fun isLive(): Boolean = mClass.online_class_link.isNullOrEmpty()

    open fun InitializeExoPlayer() {
        trackSelector = DefaultTrackSelector(this)
        // The player comes from MediaPlayerActivity1.play and is released in onStop.
        player = MediaPlayerActivity1.play(this, mClass, trackSelector, loadErrorPolicy())
    }

    fun showVideoQualityDialog() = MediaPlayerActivity1.chooseQuality(this, trackSelector)

    /** Asks, then downloads the recording from the bucket. */
    private fun showDownloadConfirmDialog() {
        AlertDialog.Builder(this)
            .setMessage("Do you want to download this class ?")
            .setPositiveButton(android.R.string.yes) { _, _ ->
                (getSystemService(DOWNLOAD_SERVICE) as DownloadManager).enqueue(DownloadManager.Request(
                    Uri.parse(APIClient.BUCKET_VIDEO_BASE_URL + mClass.online_class_link)).setTitle(mClass.online_class_topic))
            }
            .setNegativeButton(android.R.string.cancel, downloadCancelled())
            .show()
    }

    override fun onStart() {
        super.onStart()
        // The viewer is written as online before playback is set up.
        viewerRef.setValue(me.copy(is_online = true))
        InitializeExoPlayer()
    }

    override fun onStop() {
        super.onStop()
        viewerRef.setValue(me)
        // Releasing and clearing the player here means the next onStart builds a fresh one.
        player?.release()
        player = null
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /** Marks the class viewed by the child who watches it. */
        fun setOnlineClassViewed(context: Context, mClass: OnlineClassModel, student: StudentModel?,
                                 callback: Callback<APIInterface.Model.SetHomeworkViewedResult>) {
            APIClient.getInstance()!!.getClient(context).create(APIInterface::class.java)
                .setOnlineClassViewed(mClass.id, (student ?: return).id).enqueue(callback)
        }
    }
}
