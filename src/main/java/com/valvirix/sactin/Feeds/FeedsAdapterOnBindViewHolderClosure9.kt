/*
 * Click handler that toggles the shared FeedsAdapter.isaudioon flag, muting the holder's player to
 * volume 0 when it was on and restoring volume 1 otherwise.
 */
package com.valvirix.sactin.Feeds

import android.view.View

class FeedsAdapterOnBindViewHolderClosure9(val holder: FeedsAdapter.ViewHolder): View.OnClickListener {
    override fun onClick(v: View?) {
        if (FeedsAdapter.isaudioon){
            holder.player_view?.player?.audioComponent?.volume = 0f
            FeedsAdapter.isaudioon=!FeedsAdapter.isaudioon}
        else
        {
            holder.player_view?.player?.audioComponent?.volume = 1f
            FeedsAdapter.isaudioon=!FeedsAdapter.isaudioon

        }

    }

}
