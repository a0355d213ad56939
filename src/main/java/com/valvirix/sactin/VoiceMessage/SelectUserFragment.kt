package com.valvirix.sactin.VoiceMessage

import androidx.fragment.app.Fragment

/** Chooses the users a voice message goes to (filled in with Voice messages); its list's listener. */
class SelectUserFragment : Fragment() {

    interface OnListClickListener {
        fun onListClick(item: ListItemModel)
        fun onCheckChanged()
    }
}
