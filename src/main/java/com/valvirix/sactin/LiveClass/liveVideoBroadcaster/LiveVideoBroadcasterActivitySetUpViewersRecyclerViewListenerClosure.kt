/*
 * Supplies the viewers adapter's list-click callback with an empty handler, so tapping a viewer
 * entry does nothing.
 */
package com.valvirix.sactin.LiveClass.liveVideoBroadcaster

import com.valvirix.sactin.LiveClass.OnlineViewersModel
import com.valvirix.sactin.LiveClass.liveMediaPlayer.ViewersAdapter

class LiveVideoBroadcasterActivitySetUpViewersRecyclerViewListenerClosure internal constructor() : ViewersAdapter.OnListClickListener {
    override fun onListClick(item: OnlineViewersModel) {

    }
}
