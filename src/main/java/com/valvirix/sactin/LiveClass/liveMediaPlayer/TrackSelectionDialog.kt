/*
 * Shows an ExoPlayer TrackSelectionView for the first video renderer and, on OK, writes the choice
 * back into the DefaultTrackSelector's parameters. The dialog must be built through
 * createForTrackSelector, which sets the lateinit selector and the dismiss listener that
 * onCreateDialog and onDismiss read. Callers can check willHaveContent beforehand to learn whether
 * a video renderer exists.
 */
package com.valvirix.sactin.LiveClass.liveMediaPlayer

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.trackselection.MappingTrackSelector
import com.google.android.exoplayer2.ui.TrackSelectionView

/** Lets the viewer choose the video track (the quality) that the player's track selector plays. */
class TrackSelectionDialog : DialogFragment() {
    private lateinit var trackSelector: DefaultTrackSelector
    private var onDismissListener: DialogInterface.OnDismissListener? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val info = trackSelector.currentMappedTrackInfo!!
        val renderer = videoRenderer(info)
        val groups = info.getTrackGroups(renderer)
        val parameters = trackSelector.parameters
        val view = TrackSelectionView(requireContext())
        // The view starts from the current state: whether the renderer is disabled, plus its
        // existing override for these groups as a list of at most one.
        view.init(info, renderer, parameters.getRendererDisabled(renderer),
            listOfNotNull(parameters.getSelectionOverride(renderer, groups)), null, null)
        return AlertDialog.Builder(requireContext())
            .setTitle("Quality")
            .setView(view)
            .setPositiveButton(android.R.string.ok) { _, _ ->
                val builder = trackSelector.buildUponParameters()
                    .setRendererDisabled(renderer, view.isDisabled)
                    .clearSelectionOverrides(renderer)
                // Overrides are cleared first, so choosing no specific track leaves the renderer
                // without an override; only the first override from the view is kept.
                view.overrides.firstOrNull()?.let { builder.setSelectionOverride(renderer, groups, it) }
                trackSelector.setParameters(builder)
            }
            .setNegativeButton(android.R.string.cancel, null)
            .create()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissListener?.onDismiss(dialog)
    }

    companion object {
        /**
         * Finds the first video renderer that has any track groups. With renderers video, audio
         * and text it returns 0; when no renderer is a video one, it returns -1.
         */
        private fun videoRenderer(info: MappingTrackSelector.MappedTrackInfo): Int =
            (0 until info.rendererCount).firstOrNull {
                info.getRendererType(it) == C.TRACK_TYPE_VIDEO && info.getTrackGroups(it).length > 0
            } ?: -1

        /** Whether the player has video tracks to choose from. */
        fun willHaveContent(trackSelector: DefaultTrackSelector): Boolean =
            trackSelector.currentMappedTrackInfo?.let { videoRenderer(it) >= 0 } ?: false

        fun createForTrackSelector(
            trackSelector: DefaultTrackSelector,
            onDismissListener: DialogInterface.OnDismissListener
        ): TrackSelectionDialog = TrackSelectionDialog().also {
            it.trackSelector = trackSelector
            it.onDismissListener = onDismissListener
        }
    }
}
