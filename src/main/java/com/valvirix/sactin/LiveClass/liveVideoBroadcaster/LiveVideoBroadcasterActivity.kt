/*
 * Starts a live broadcast of the online class passed in as the "class" extra, streaming to
 * APIClient.RTMP_URL followed by the class code. MediaPlayerActivity1.showViewers lists the
 * viewers for the same class reference. Ending the class goes through a back-press confirmation,
 * which stops the broadcast and returns RESULT_OK with create_status "success"; onDestroy stops it
 * as well.
 */
package com.valvirix.sactin.LiveClass.liveVideoBroadcaster

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.LiveClass.liveMediaPlayer.MediaPlayerActivity1
import com.valvirix.sactin.R

import es.dmoral.toasty.Toasty

import stubs.streaming.Broadcaster

/** Broadcasts a class live from the camera to the streaming server, and lists who watches it. */
class LiveVideoBroadcasterActivity : AppCompatActivity() {
    lateinit var mClass: OnlineClassModel
    val broadcaster = Broadcaster()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_live_video_broadcaster)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        mClass = intent.getSerializableExtra("class") as OnlineClassModel
        title = mClass.online_class_topic
        // online_class_code must be non-null here, because it names the viewers' reference and
        // also ends the stream URL.
        MediaPlayerActivity1.showViewers(this, MediaPlayerActivity1.classRef(mClass.online_class_code!!),
            LiveVideoBroadcasterActivitySetUpViewersRecyclerViewListenerClosure(), true)
        // The live label appears only when startBroadcasting reports success; otherwise an error
        // toast is shown and the label stays hidden.
        if (broadcaster.startBroadcasting(APIClient.RTMP_URL + mClass.online_class_code)) {
            findViewById<View>(R.id.textViewLive).visibility = View.VISIBLE
        } else {
            Toasty.error(this, "Could not go live !", Toast.LENGTH_SHORT, true).show()
        }
    }

    override fun onBackPressed() {
        AlertDialog.Builder(this)
            .setMessage("Do you want to end this live class ?")
            .setPositiveButton(android.R.string.yes) { _, _ ->
                broadcaster.stopBroadcasting()
                setResult(RESULT_OK, Intent().putExtra("create_status", "success"))
                finish()
            }
            .setNegativeButton(android.R.string.cancel, LiveVideoBroadcasterActivityOnBackPressedClosure2)
            .show()
    }

    override fun onDestroy() {
        // Stops the stream on every destruction, so leaving the screen by any route also ends the
        // broadcast.
        broadcaster.stopBroadcasting()
        super.onDestroy()
    }
}
