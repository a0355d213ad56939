/*
 * Click listener for the contact list that does nothing with clicked items.
 */
package com.valvirix.sactin.VoiceMessage

class SendVoiceFragmentSetupRecyclerViewMListnerClosure internal constructor() : SendVoiceFragment.OnListClickListener {
    override fun onListClick(item: ContactUserModel) {
    }

}
