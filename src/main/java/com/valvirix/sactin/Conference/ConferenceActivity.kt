/*
 * Runs a video classroom screen that reads the selected student and conference from the launching
 * intent, checks call permissions, and builds a local preview plus a paged grid of remote players
 * before joining the room through MyConferenceManager. The activity's own intent carries the
 * camera settings into that manager, and the manager reports progress back through the
 * IWebRTCListener callbacks. The control buttons act only once the manager has a publisher. A
 * Handler hides the control bar 4 seconds after the last touch. A disconnect finishes the screen,
 * and onDestroy leaves the room if it is still joined.
 */
package com.valvirix.sactin.Conference

import android.content.Intent
import android.content.pm.PackageManager
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.provider.Settings
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.navigation.NavController
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.SnapToBlock
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.google.android.material.tabs.TabLayout

import de.tavendo.autobahn.WebSocket

import io.antmedia.webrtcandroidframework.IWebRTCListener
import io.antmedia.webrtcandroidframework.apprtc.CallActivity

import org.webrtc.RendererCommon
import org.webrtc.SurfaceViewRenderer

class ConferenceActivity : AppCompatActivity(), IWebRTCListener {

    companion object {
        /**
         * Request code sent with the screen-capture consent intent in startScreenCapture.
         */
        const val CAPTURE_PERMISSION_REQUEST_CODE: Int = 1
    }

    private lateinit var conferenceManager: MyConferenceManager
    private lateinit var publisherView: LinearLayout
    lateinit var student: StudentModel
    lateinit var conference_details: ConferenceModel
    private lateinit var navController: NavController

    /**
     * Request code used when askPermission opens the overlay permission settings screen.
     */
    private val SYSTEM_ALERT_WINDOW_PERMISSION = 2084 // You can use something else

    /**
     * Starts as TYPE_CONFERENCE and is replaced in onCreate by the "conference_type" extra before
     * being passed to MyConferenceManager.
     */
    var conference_type = MyConferenceManager.TYPE_CONFERENCE

    lateinit var publishViewRenderer: SurfaceViewRenderer
    lateinit var playersAdapter: PlayersAdapter

    /**
     * The grid has ROW_SPAN rows per column and snaps COLUMN_SPAN columns at a time, so one page
     * holds ROW_SPAN * COLUMN_SPAN = 4 tiles.
     */
    private val ROW_SPAN = 2
    private val COLUMN_SPAN = 2
    /**
     * A Handler built without a Looper binds to the thread that creates the activity, so the hide
     * runnable runs on the UI thread where it may touch views.
     */
    var handler: Handler= Handler()


    // Hides the call controls once the user has been idle
    var runnable :Runnable = object  : Runnable {
        override fun run() {
            // onUserInteraction shows the bar again and reschedules this runnable.
            findViewById<LinearLayout>(R.id.layoutOptions).visibility = View.GONE
        }
    }



    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // requestWindowFeature must run before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        // Goes fullscreen, keeps the screen awake and lets the call show over the lock screen and
        // wake the device.
        window.addFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN or
                    WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or
                    WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD or
                    WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or
                    WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)


        setContentView(R.layout.activity_conference)

        // Both casts throw if an extra is missing or holds another type, so the launching code
        // must supply both.
        student = intent.getSerializableExtra("selected_student") as StudentModel
        conference_details = intent.getSerializableExtra("conference_details") as ConferenceModel

        conference_type = intent.getIntExtra("conference_type", MyConferenceManager.TYPE_CONFERENCE)

        findViewById<TextView>(R.id.textViewConferenceTitle).setText(conference_details.conference_title)
        findViewById<TextView>(R.id.textViewConferenceSubtitle).setText("Classroom")


        // Stops at the first missing permission, so the renderer, grid and conferenceManager stay
        // uninitialized; onDestroy's isInitialized check depends on this.
        for (permission in CallActivity.MANDATORY_PERMISSIONS) {
            if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(
                    this@ConferenceActivity, "Permission $permission is not granted",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
        }


        //Look for the render in xml
        publishViewRenderer = findViewById(R.id.publish_view_renderer)
        publishViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)
        publisherView = findViewById(R.id.publisherView)
        // Puts the local preview surface above other surfaces, so it draws over the player grid.
        publishViewRenderer.setZOrderOnTop(true)

        // Must run before MyConferenceManager is built, because playersAdapter is passed to it.
        initializePlayerGrid()





        // The manager receives this same intent, so these extras carry the capture settings: no
        // Camera2, bitrate 10, 240 by 144 at 12 fps.
        intent.putExtra(CallActivity.EXTRA_CAMERA2, false)
        intent.putExtra(CallActivity.EXTRA_VIDEO_BITRATE, 10)
        intent.putExtra(CallActivity.EXTRA_VIDEO_WIDTH, 240)
        intent.putExtra(CallActivity.EXTRA_VIDEO_HEIGHT, 144)
        intent.putExtra(CallActivity.EXTRA_VIDEO_FPS, 12)

        conferenceManager = MyConferenceManager(
            this, this, intent, APIClient.WEBRTC_BASE_URL, conference_details.room_key,
            publishViewRenderer, playersAdapter, null,conference_type
        )
        // Set after construction and before joinConference so that joining opens the front camera.
        conferenceManager.openFrontCamera = true
        joinConference()


        findViewById<ImageView>(R.id.imageViewLeave).setOnClickListener {
            // Leaving only when joined avoids leaving a room that was never entered.
            if (conferenceManager.isJoined) {
                conferenceManager.leaveFromConference()

            }
        }
        findViewById<ImageView>(R.id.imageViewMicControl).setOnClickListener {
            // toggleAudio's result picks the icon: true shows the mic icon, false shows the muted
            // one.
            if (conferenceManager.publisher != null) {
                if (conferenceManager.toggleAudio()) {
                    findViewById<ImageView>(R.id.imageViewMicControl).setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_mic_black_24dp
                        )
                    )

                } else {
                    findViewById<ImageView>(R.id.imageViewMicControl).setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_mic_off_black_24dp
                        )
                    )

                }
            }
        }
        findViewById<ImageView>(R.id.imageViewCameraControl).setOnClickListener {
            if (conferenceManager.publisher != null) {
                // Same pattern as the mic button: true shows the camera icon, false shows the
                // camera-off icon.
                if (conferenceManager.toggleVideo()) {

                    findViewById<ImageView>(R.id.imageViewCameraControl).setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_videocam_black_24dp
                        )
                    )
                } else {
                    findViewById<ImageView>(R.id.imageViewCameraControl).setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.drawable.ic_videocam_off_black_24dp
                        )
                    )

                }
            }
        }
        findViewById<ImageView>(R.id.imageViewSwitchCamera).setOnClickListener {
            // The null check above guards this !! call.
            if (conferenceManager.publisher != null) {
                (conferenceManager.publisher)!!.switchCamera()
            }
        }
        for (permission in CallActivity.MANDATORY_PERMISSIONS) {
            if (checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(
                    this@ConferenceActivity, "Permission $permission is not granted",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
        }

        findViewById<ImageView>(R.id.imageViewShare).setOnClickListener {
            if (conferenceManager.publisher != null ) {
                // Opens the screen-capture consent flow only when a publisher exists.
                startScreenCapture()
            }
        }


    }





    override fun onUserInteraction() { // Whenever a user interact with the Activity,reset the timer.
        super.onUserInteraction()
        // Shows the bar, then cancels any pending hide and posts a new one, so the bar disappears
        // 4000 ms after the last touch.
        if (findViewById<LinearLayout>(R.id.layoutOptions).visibility != View.VISIBLE) findViewById<LinearLayout>(
            R.id.layoutOptions
        ).visibility =
            View.VISIBLE

        Log.d("interaction", "sfsdfdsf")

        handler.removeCallbacks(runnable )
        handler.postDelayed(runnable, 4000)
    }


    /**
     * Builds a horizontal grid with ROW_SPAN rows and ties its snapping to the tab strip, one tab
     * per page of four tiles.
     */
    private fun initializePlayerGrid() {
        playersAdapter = PlayersAdapter(
            this,
            findViewById(R.id.recyclerViewPlayers),
            findViewById(R.id.tablayout),
            ROW_SPAN,
            COLUMN_SPAN
        )
        val layoutManager = GridLayoutManager(
            this,
            ROW_SPAN,
            GridLayoutManager.HORIZONTAL,
            false
        )
        // Snaps scrolling to blocks of COLUMN_SPAN columns, so each fling lands on a full page.
        val helper = SnapToBlock(COLUMN_SPAN)

        findViewById<RecyclerView>(R.id.recyclerViewPlayers).setLayoutManager(layoutManager)
        findViewById<RecyclerView>(R.id.recyclerViewPlayers).setAdapter(playersAdapter)
        helper.attachToRecyclerView(findViewById(R.id.recyclerViewPlayers))
        helper.setSnapBlockCallback(object : SnapToBlock.SnapBlockCallback {
            override fun onBlockSnap(snapPosition: Int) {
                Log.d("snap", "Snapping: $snapPosition")

                // Maps an adapter position to its page: position 5 gives 5 / 4 = 1, so the second
                // tab is selected, while positions 0 to 3 select the first tab.
                findViewById<TabLayout>(R.id.tablayout)?.getTabAt(snapPosition / (ROW_SPAN * COLUMN_SPAN))
                    ?.select()


            }

            override fun onBlockSnapped(snapPosition: Int) {
                Log.d("snap", "Snapped: $snapPosition")


                // Uses the same mapping once the snap settles, so the tab matches the final page.
                findViewById<TabLayout>(R.id.tablayout)?.getTabAt(snapPosition / (ROW_SPAN * COLUMN_SPAN))
                    ?.select()


            }
        })
    }

    private fun initFloatingWidget() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //Check if the application has draw over other apps permission or not?
            //This permission is by default available for API<23. But for API > 23
            //you have to ask for the permission in runtime.
            if (!Settings.canDrawOverlays(this)) { askPermission() }
        }
    }

    private fun askPermission() {
        // Opens the system page where the user allows this package to draw over other apps; the
        // result comes back with SYSTEM_ALERT_WINDOW_PERMISSION.
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:$packageName")
        )
        startActivityForResult(intent, SYSTEM_ALERT_WINDOW_PERMISSION)
    }

    fun joinConference() {
        // The isJoined guard stops a second join request while already in the room.
        if (!conferenceManager.isJoined) conferenceManager.joinTheConference()
    }

    override fun onPlayStarted() {
        Log.w(this.javaClass.simpleName, "onPlayStarted")
    }

    override fun onPublishStarted() {
        // The local preview container becomes visible only once publishing has begun.
        publisherView.visibility = View.VISIBLE
        Log.w(this.javaClass.simpleName, "onPublishStarted")
    }

    override fun onPublishFinished() {
        Log.w(this.javaClass.simpleName, "onPublishFinished")
    }

    override fun onPlayFinished() {
        Log.w(this.javaClass.simpleName, "onPlayFinished")
    }

    override fun noStreamExistsToPlay() {
        Log.w(this.javaClass.simpleName, "noStreamExistsToPlay")
    }

    override fun onError(description: String) {
        // Shows the error text to the user as a long Toast.
        Toast.makeText(this, "Error: $description", Toast.LENGTH_LONG).show()
    }

    override fun onSignalChannelClosed(code: WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification) {
        Log.w(this.javaClass.simpleName, "channel closed")
    }

    override fun onDisconnected() {
        Log.w(this.javaClass.simpleName, "disconnected")
        // Closing the screen on disconnect leads to onDestroy, which leaves the room only if the
        // manager still reports being joined.
        finish()
    }

    override fun onTrackList(tracks: Array<String>) {}
    override fun onBitrateMeasurement(
        streamId: String,
        targetKBps: Int,
        videoKBps: Int,
        audioKBps: Int
    ) {
        TODO("Not yet implemented")
    }

    override fun onIceConnected() {
        Log.w(this.javaClass.simpleName, "iceconnected")
    }

    override fun onIceDisconnected() {
        Log.w(this.javaClass.simpleName, "icedisconnected")
    }

    protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onDestroy() {

        // isInitialized covers the early return in onCreate, where the manager is never created.
        if (::conferenceManager.isInitialized && conferenceManager.isJoined) {
            conferenceManager.leaveFromConference()
        }
        super.onDestroy()
    }





    @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
    private fun startScreenCapture() {
        // createScreenCaptureIntent opens the system consent dialog, and its answer returns to
        // onActivityResult with CAPTURE_PERMISSION_REQUEST_CODE.
        val mediaProjectionManager: MediaProjectionManager = getSystemService(MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), CAPTURE_PERMISSION_REQUEST_CODE)
    }




}
