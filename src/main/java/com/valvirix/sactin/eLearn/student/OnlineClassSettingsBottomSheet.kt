/*
 * Shows a bottom sheet with one switch for allowing comments and a close image, and reports each
 * switch toggle to a Listener. The switch's starting state comes from the "isAllowed" argument
 * that newInstance stores, so it survives the sheet being recreated. The listener given to
 * newInstance lives only in a field, so a recreated sheet falls back in onAttach to its host
 * context when that host implements Listener.
 */
package com.valvirix.sactin.eLearn.student

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView

import androidx.appcompat.widget.SwitchCompat
import androidx.core.os.bundleOf

import com.valvirix.sactin.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class OnlineClassSettingsBottomSheet : BottomSheetDialogFragment(){

    /**
     * Held only in this field and not in the arguments, so it is null again after the framework
     * recreates the sheet.
     */
    private var mListener : Listener?
             = null

    // kept in the arguments, which the sheet made anew (a rotation, a restored process) has again
    private val isChatAllowed : Boolean
        get() = requireArguments().getBoolean("isAllowed")

    interface Listener {
        fun onAllowCommentsChanged(isAllowed : Boolean)
    }

    companion object {
        fun newInstance(listner : Listener,isAllowed :Boolean): OnlineClassSettingsBottomSheet {
            return OnlineClassSettingsBottomSheet().apply { mListener = listner; arguments = bundleOf("isAllowed" to isAllowed) }
        }
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (mListener == null) mListener = context as? Listener // made anew: its host listens
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.layout_online_class_settings, container, false)

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.imageViewClose).setOnClickListener{
            dismiss()
        }

        // The initial state is set before the change listener is attached, so restoring it does
        // not call onAllowCommentsChanged.
        requireView().findViewById<SwitchCompat>(R.id.switchAllowComments).isChecked = isChatAllowed
        requireView().findViewById<SwitchCompat>(R.id.switchAllowComments).setOnCheckedChangeListener{buttonView,ischecked ->

            mListener?.onAllowCommentsChanged(ischecked)
            Log.d("chatListner", "listner Called")
        }
    }


}
