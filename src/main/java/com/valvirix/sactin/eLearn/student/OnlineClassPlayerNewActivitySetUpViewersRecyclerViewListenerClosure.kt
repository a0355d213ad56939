/*
 * A viewer-list click listener; tapping a viewer row does nothing.
 */
package com.valvirix.sactin.eLearn.student

import com.valvirix.sactin.LiveClass.OnlineViewersModel
import com.valvirix.sactin.LiveClass.liveMediaPlayer.ViewersAdapter

internal class OnlineClassPlayerNewActivitySetUpViewersRecyclerViewListenerClosure : ViewersAdapter.OnListClickListener{
    override fun onListClick(item: OnlineViewersModel) {
    }
}
