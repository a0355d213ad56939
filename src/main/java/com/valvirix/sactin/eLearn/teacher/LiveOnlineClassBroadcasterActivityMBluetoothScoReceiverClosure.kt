/*
 * Broadcast receiver that only prints the Bluetooth SCO audio state carried by each intent it
 * receives to standard output.
 */
package com.valvirix.sactin.eLearn.teacher

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager

class LiveOnlineClassBroadcasterActivityMBluetoothScoReceiverClosure internal constructor() : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent) {
    // Prints -1 when the intent has no EXTRA_SCO_AUDIO_STATE extra.
    println(
        "ANDROID Audio SCO state: " + intent.getIntExtra(
            AudioManager.EXTRA_SCO_AUDIO_STATE,
            -1
        )
    )
  }
}
