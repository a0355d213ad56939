/*
 * Shows a bottom sheet with camera, gallery and document rows and reports which row was tapped to
 * an optional Listener. onCreateView inflates the layout, and onViewCreated then attaches one
 * click handler to each row. Each handler first calls the matching Listener method and then
 * dismisses the sheet. newInstance only passes the listener through to the constructor, which
 * stores it in mListener.
 */
package com.valvirix.sactin.Homework.Teacher

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout

import com.valvirix.sactin.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class ChooseAttachmentTypeBottomSheet(listner: Listener? = null) : BottomSheetDialogFragment() {

    /**
     * When this is null, tapping a row only dismisses the sheet and no callback runs.
     */
    internal var mListener: Listener? = listner

    companion object {

        fun newInstance(listner: Listener): ChooseAttachmentTypeBottomSheet {
            return ChooseAttachmentTypeBottomSheet(listner)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.bottomsheet_choose_attachment_type, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // requireView is valid here because onViewCreated runs after onCreateView has returned the
        // inflated layout.
        requireView().findViewById<LinearLayout>(R.id.layout_camera).setOnClickListener {
            mListener?.onCameraClicked()
            dismiss()
        }
        requireView().findViewById<LinearLayout>(R.id.layout_gallery).setOnClickListener {
            mListener?.onGalleryClicked()
            dismiss()
        }

        requireView().findViewById<LinearLayout>(R.id.layout_document).setOnClickListener {
            mListener?.onDocumentClicked()
            dismiss()
        }
    }

    interface Listener {
        fun onCameraClicked()
        fun onGalleryClicked()
        fun onDocumentClicked()
    }
}
