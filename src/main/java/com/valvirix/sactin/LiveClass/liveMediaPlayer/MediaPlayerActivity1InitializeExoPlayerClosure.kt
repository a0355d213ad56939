/*
 * Handles a click: when the activity is not live it shows the video quality dialog, otherwise it
 * opens a track selection dialog for the activity's track selector.
 */
package com.valvirix.sactin.LiveClass.liveMediaPlayer

import android.content.DialogInterface
import android.view.View

class MediaPlayerActivity1InitializeExoPlayerClosure(private val activity: MediaPlayerActivity1) : View.OnClickListener {


    override fun onClick(view: View?) {
        if(!activity.isLive()){
            activity.showVideoQualityDialog()
        }else if (!activity.isShowingTrackSelectionDialog
            && TrackSelectionDialog.willHaveContent(activity.trackSelector
                    )
        ) {
            // Cleared only by the dismiss callback, so further clicks open no second dialog in the
            // meantime.
            activity.isShowingTrackSelectionDialog = true
            val trackSelectionDialog =
                TrackSelectionDialog.createForTrackSelector(activity.trackSelector
                ) { dismissedDialog: DialogInterface? -> activity.isShowingTrackSelectionDialog = false }
            trackSelectionDialog.show(activity.supportFragmentManager,  /* tag= */null)
        }
    }

}
