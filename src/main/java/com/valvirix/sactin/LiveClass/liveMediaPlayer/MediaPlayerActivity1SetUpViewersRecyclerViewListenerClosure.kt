/*
 * Listens for viewers list clicks but does nothing, since onListClick is empty.
 */
package com.valvirix.sactin.LiveClass.liveMediaPlayer

import com.valvirix.sactin.LiveClass.OnlineViewersModel

class MediaPlayerActivity1SetUpViewersRecyclerViewListenerClosure : ViewersAdapter.OnListClickListener {

    override fun onListClick(item: OnlineViewersModel) {
    }
}
