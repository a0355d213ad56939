/*
 * Click handler for the quality button. For non-live content it shows the activity's own quality
 * dialog. For live content it opens a TrackSelectionDialog, one at a time: the
 * isShowingTrackSelectionDialog flag is set here and cleared by the dismiss listener.
 */
package com.valvirix.sactin.eLearn.student

import android.content.DialogInterface
import android.view.View
import com.valvirix.sactin.LiveClass.liveMediaPlayer.TrackSelectionDialog

internal class OnlineClassPlayerNewActivityInitializeExoPlayerClosure(val activity: OnlineClassPlayerNewActivity) : View.OnClickListener {

    override fun onClick(view: View) {
        if (!activity.isLive()) {
            activity.showVideoQualityDialog()
        }else{
            // The dialog opens only when the track selector has tracks to offer and none is
            // already showing.
            if (activity.isShowingTrackSelectionDialog.not()
                && TrackSelectionDialog.willHaveContent(activity.trackSelector)) {
                activity.isShowingTrackSelectionDialog = true
                val trackSelectionDialog: TrackSelectionDialog =
                    TrackSelectionDialog.createForTrackSelector(
                        activity.trackSelector,
                        DialogInterface.OnDismissListener { activity.isShowingTrackSelectionDialog = false }
                    )
                trackSelectionDialog.show(activity.supportFragmentManager,  /* tag= */null)
            }
        }
    }

}
