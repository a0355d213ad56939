/*
 * Viewer-list click listener whose handler does nothing, so tapping a viewer has no effect.
 */
package com.valvirix.sactin.eLearn.teacher

import com.valvirix.sactin.LiveClass.OnlineViewersModel
import com.valvirix.sactin.LiveClass.liveMediaPlayer.ViewersAdapter

/**
 * The internal constructor lets only code in this module create instances.
 */
class LiveOnlineClassBroadcasterActivitySetUpViewersRecyclerViewListenerClosure internal constructor() : ViewersAdapter.OnListClickListener {
  override fun onListClick(item: OnlineViewersModel) {
    // Clicks on viewers are ignored
  }
}
