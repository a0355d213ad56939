/*
 * Spinner selection listener whose callbacks ignore both a chosen item and a cleared selection, so
 * selecting has no effect.
 */
package com.valvirix.sactin.Notification

import android.view.View
import android.widget.AdapterView

class CreateNoticeActivityGetDivisionsOnResponseClosure1x1 : AdapterView.OnItemSelectedListener {

    override fun onItemSelected(parent: AdapterView<*>, view: View?, position: Int, id: Long) {

    }

    override fun onNothingSelected(parent: AdapterView<*>) {

    }
}
