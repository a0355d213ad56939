/*
 * Takes the class from the "class" extra and shows its viewers from the class's database node. It
 * then starts broadcasting to the RTMP address built from the class code; on success it shows the
 * live label and writes live_status 1. The settings sheet toggles allow_comments in the same node.
 * Leaving asks for confirmation, and onDestroy undoes onCreate: it stops the broadcast, writes
 * live_status 0 and unregisters the Bluetooth SCO receiver.
 */
package com.valvirix.sactin.eLearn.teacher

import android.content.IntentFilter
import android.media.AudioManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.firebase.database.DatabaseReference
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.LiveClass.liveMediaPlayer.MediaPlayerActivity1
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.eLearn.student.OnlineClassSettingsBottomSheet

import es.dmoral.toasty.Toasty

import stubs.streaming.Broadcaster

/** Broadcasts an online class ("class") live from the teacher's camera to the streaming server: its live status and
 *  whether its viewers may comment (the settings) are kept in the Realtime Database; lists who watches it. */
class LiveOnlineClassBroadcasterActivity : AppCompatActivity(), OnlineClassSettingsBottomSheet.Listener {
    lateinit var mClass: OnlineClassModel
    val broadcaster = Broadcaster()
    private lateinit var classRef: DatabaseReference
    private val mBluetoothScoReceiver = LiveOnlineClassBroadcasterActivityMBluetoothScoReceiverClosure()
    /**
     * Starts true and is never read back from the database, so the settings sheet first opens with
     * comments allowed whatever the node holds.
     */
    private var isChatAllowed = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_video_broadcaster)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        // The cast throws if the extra is missing or is not an OnlineClassModel; online_class_code
        // must also be non-null below.
        mClass = intent.getSerializableExtra("class") as OnlineClassModel
        title = mClass.online_class_topic
        classRef = MediaPlayerActivity1.classRef(mClass.online_class_code!!)
        MediaPlayerActivity1.showViewers(this, classRef, LiveOnlineClassBroadcasterActivitySetUpViewersRecyclerViewListenerClosure(), true)
        // Registered here and unregistered in onDestroy; the two calls must stay paired.
        registerReceiver(mBluetoothScoReceiver, IntentFilter(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED))
        // E.g. code abc streams to RTMP_URL + "abc". On failure only a toast appears and
        // live_status is not written.
        if (broadcaster.startBroadcasting(APIClient.RTMP_URL + mClass.online_class_code)) {
            findViewById<View>(R.id.textViewLive).visibility = View.VISIBLE
            classRef.child("live_status").setValue(1)
        } else {
            Toasty.error(this, "Could not go live !", Toast.LENGTH_SHORT, true).show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_online_class_broadcast, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId != R.id.action_settings) return super.onOptionsItemSelected(item)
        OnlineClassSettingsBottomSheet.newInstance(this, isChatAllowed).show(supportFragmentManager, null)
        return true
    }

    override fun onAllowCommentsChanged(isAllowed: Boolean) {
        // Also kept locally, so reopening the sheet shows the last choice.
        isChatAllowed = isAllowed
        classRef.child("allow_comments").setValue(isAllowed)
    }

    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setMessage("Do you want to end this live class ?")
            .setPositiveButton(android.R.string.yes) { _, _ -> finish() }
            .setNegativeButton(android.R.string.cancel, LiveOnlineClassBroadcasterActivityOnBackPressedClosure2)
            .show()
    }

    override fun onDestroy() {
        broadcaster.stopBroadcasting()
        // Written even when going live failed, so the node ends at 0 either way.
        classRef.child("live_status").setValue(0)
        unregisterReceiver(mBluetoothScoReceiver)
        super.onDestroy()
    }
}
