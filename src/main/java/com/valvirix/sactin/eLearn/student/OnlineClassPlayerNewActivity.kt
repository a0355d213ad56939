/*
 * Specialises the shared class player for a subject's class. For a live class it shows the
 * live-status label and subscribes to the class's live_status node. It also marks the class as
 * viewed and puts the details fragment under the video. The remaining overrides are hooks the base
 * player asks for, each answered with a listener, comparator or policy object.
 */
package com.valvirix.sactin.eLearn.student

import android.content.DialogInterface
import android.os.Bundle
import android.view.View

import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.valvirix.sactin.LiveClass.OnlineViewersModel
import com.valvirix.sactin.LiveClass.liveMediaPlayer.ViewersAdapter
import com.valvirix.sactin.R

import java.util.concurrent.atomic.AtomicReference

/** The player of a subject's class: a live class waits for its teacher to go live (its live status in the Realtime
 *  Database), and the class's details (its chat) are shown under the video. */
class OnlineClassPlayerNewActivity : OnlineClassPlayerActivity() {
    var liveStatus = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Only a live class attaches the live_status listener, so a recorded class never
        // subscribes; the listener is handed this activity and a flag that starts as true.
        if (isLive()) {
            findViewById<View>(R.id.textViewLiveStatus).visibility = View.VISIBLE
            classRef.child("live_status").addValueEventListener(OnlineClassPlayerNewActivityInitLiveStatusClosure(this, AtomicReference(true)))
        }
        setOnlineClassViewed(this, mClass, student, OnlineClassPlayerNewActivitySetOnlineClassViewedClosure())
        // Runs only on a fresh start, because after recreation the fragment manager restores the
        // fragment itself and adding it again would stack a second copy. The fragment receives the
        // same extras as this activity.
        if (savedInstanceState == null) supportFragmentManager.beginTransaction()
            .add(R.id.fragment_container, OnlineClassDetailsFragment().apply { arguments = intent.extras }).commit()
    }

    override fun qualityListener(): View.OnClickListener = OnlineClassPlayerNewActivityInitializeExoPlayerClosure(this)
    override fun viewersListener(): ViewersAdapter.OnListClickListener = OnlineClassPlayerNewActivitySetUpViewersRecyclerViewListenerClosure()
    /**
     * Viewers are ordered by the first selector, and by the second where the first ties.
     */
    override fun viewersOrder(): Comparator<OnlineViewersModel> =
        compareBy(OnlineClassPlayerNewActivityOnCreateTemplistClosure5x1, OnlineClassPlayerNewActivityOnCreateTemplistClosure5x2)
    override fun loadErrorPolicy(): LoadErrorHandlingPolicy = OnlineClassPlayerNewActivityInitializeExoPlayerMediaSourceClosure()
    override fun downloadCancelled(): DialogInterface.OnClickListener = OnlineClassPlayerNewActivityShowDownloadConfirmDialogClosure3
}
