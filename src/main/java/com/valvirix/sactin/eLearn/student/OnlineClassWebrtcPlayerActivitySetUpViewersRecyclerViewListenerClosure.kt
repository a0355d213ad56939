/*
 * Serves as a stateless click listener for ViewersAdapter items, and its internal constructor
 * limits creation to this module.
 */
package com.valvirix.sactin.eLearn.student

import com.valvirix.sactin.LiveClass.OnlineViewersModel
import com.valvirix.sactin.LiveClass.liveMediaPlayer.ViewersAdapter

class OnlineClassWebrtcPlayerActivitySetUpViewersRecyclerViewListenerClosure internal constructor() : ViewersAdapter.OnListClickListener{
    // Clicking a viewer does nothing
    override fun onListClick(item: OnlineViewersModel) {
    }

}
