/*
 * A spinner selection listener that ignores every event, since both onItemSelected and
 * onNothingSelected are empty.
 */
package com.valvirix.sactin.LiveClass.liveVideoBroadcaster

import android.view.View
import android.widget.AdapterView

class OnlineClassListActivitySetupSpinnerClosure : AdapterView.OnItemSelectedListener {
    override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
    }

    override fun onNothingSelected(parent: AdapterView<*>?) {
    }
}
