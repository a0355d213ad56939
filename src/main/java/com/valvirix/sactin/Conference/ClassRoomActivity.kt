/*
 * Runs a classroom video conference screen. It reads the conference and an optional student from
 * the launching intent and checks the WebRTC permissions. It then derives a stream id and the
 * user's identity, builds a ClassRoomManager, joins the room and sets up the Messages and Members
 * tabs. The activity is both the stream listener and the data channel observer. The manager
 * reports publish, play and disconnect events back here, and chat payloads arrive as JSON that
 * Gson turns into MessageModel and hands to the Messages fragment. The companion fields hold the
 * conference, manager and user identity for the current session. fragmentMessages is only assigned
 * in setUpViewPager, which onCreate calls after joinConference.
 */
package com.valvirix.sactin.Conference

import android.content.pm.PackageManager
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.CustomViewPagerAdapter
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.Conference.Data.DataChannelEvent
import com.valvirix.sactin.Conference.Data.MessageModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel
import com.google.android.material.tabs.TabLayout
import com.google.gson.Gson

import de.tavendo.autobahn.WebSocket

import io.antmedia.webrtcandroidframework.IDataChannelObserver
import io.antmedia.webrtcandroidframework.IWebRTCListener
import io.antmedia.webrtcandroidframework.apprtc.CallActivity

import java.nio.charset.StandardCharsets

import org.webrtc.DataChannel
import org.webrtc.SurfaceViewRenderer

/**
 * Implements both WebRTC listener interfaces so that one object receives the stream callbacks and
 * the data channel callbacks from the manager.
 */
class ClassRoomActivity : AppCompatActivity(), IWebRTCListener, IDataChannelObserver {
    /**
     * These values belong to the class, not the instance, so they outlive this activity until the
     * next onCreate reassigns them.
     */
    companion object{
        lateinit var conference_details: ConferenceModel
        var mAdapter: MemeberListConferenceAdapter?=null
        var chatAdapter: ChatConferenceAdapter?=null
        var conferenceManager: ClassRoomManager?=null
        var textViewUserName: TextView?=null
        var user_id = 0
        var user_role = 0
        var username: String? =""
        var user_image: String? =""
        var streamId =""
    }

    /**
     * Assigned only when the intent carries "selected_student"; the non-teacher branch of onCreate
     * reads it, and reading it unassigned throws UninitializedPropertyAccessException.
     */
    lateinit var student: StudentModel
    /**
     * Flipped by the expand button in setupfullscreen; false means the player uses its expanded
     * dimension height.
     */
    var fullscreen = false

    /**
     * Both fragments are created in setUpViewPager; onMessage and onMessageSent write chat into
     * fragmentMessages.
     */
    lateinit var fragmentMessages: ConferenceChatFragment
    lateinit var fragmentMemebers: ConferenceMemeberFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.addFlags(
            WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                    or WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                    or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                    or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        setContentView(R.layout.activity_class_room)

        textViewUserName = findViewById(R.id.txt_user_name)
        if(intent.hasExtra("selected_student")){
            student = intent.getSerializableExtra("selected_student")as StudentModel
        }

        // Required extra: the cast throws if it is missing, and the title and room key come from
        // it.
        conference_details = intent.getSerializableExtra("conference_details") as ConferenceModel
        findViewById<TextView>(R.id.textViewTitle).text = conference_details.conference_title

        val fullscreenRenderer = findViewById<SurfaceViewRenderer>(R.id.full_screen_renderer)

        // Stops at the first permission that is not granted. It shows a toast and returns from
        // onCreate, so no manager is built, no buttons are wired and no join happens.
        for (mandatoryPermission in CallActivity.MANDATORY_PERMISSIONS) {
            if (checkCallingOrSelfPermission(mandatoryPermission) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(
                    this,
                    "Permission $mandatoryPermission is not granted",
                    Toast.LENGTH_SHORT
                ).show()
                return
            }
        }

        //onClickers
        setUpControls()
        // The stored login decides the role branch below and, for teachers, the identity.
        var user: SharedPrefManager.User = SharedPrefManager.getInstance(this).user
        // capture settings read by the WebRTC client
        intent.putExtra("org.appspot.apprtc.CAPTURETOTEXTURE", true)
        // These extras go on the same intent object that is passed to ClassRoomManager below, so
        // they must be set before that constructor call.
        intent.putExtra("org.appspot.apprtc.VIDEO_FPS", 20)
        intent.putExtra("org.appspot.apprtc.VIDEO_BITRATE", 400)
        intent.putExtra("org.appspot.apprtc.VIDEO_WIDTH", 240)
        intent.putExtra("org.appspot.apprtc.VIDEO_HEIGHT", 240)
        var isTeacher: Boolean =false
        // A teacher publishes under their own account. For example, school id "S1" and user id 7
        // give streamId "S1_teacher_7".
        if(user.role == SMSUtils.TEACHER_CODE){
            isTeacher=true
            streamId = SMSUtils.school_Id+"_teacher_"+user.id
            user_id=user.id
            user_role=user.role
            username = user.name
            user_image = user.photo

        }else{
            // Students use the selected student's id, name and photo but keep the logged-in user's
            // role; a student with id 3 in school "S1" gets "S1_student_3".
            streamId = SMSUtils.school_Id+"_student_"+student.id
            user_id=student.id
            user_role=user.role
            username = student.student_name
            user_image = student.photo
        }

        // room_key!! throws if the conference has no room key. The activity is passed in three
        // argument positions, along with the intent that carries the capture extras and the role
        // flag.
        val webrtc_clientManager = ClassRoomManager(this,  this, intent, APIClient.WEBRTC_BASE_URL,
            conference_details.room_key!!, conference_details,null, fullscreenRenderer,
            streamId, this,isTeacher)

        // Stored in the companion so the click handlers, joinConference and onDestroy all reach
        // the same manager.
        conferenceManager=webrtc_clientManager

        webrtc_clientManager.setOpenFrontCamera(true)

        findViewById<ImageView>(R.id.imageViewMicControl).setOnClickListener {
            controlAudio()
        }

        findViewById<ImageView>(R.id.imageViewCameraControl).setOnClickListener {
            controlVideo()
        }

        findViewById<ImageView>(R.id.imageViewLeave).setOnClickListener {
            conferenceManager?.leaveFromConference()
        }
        findViewById<ImageView>(R.id.imageViewSwitchCamera).setOnClickListener {
        }
        // joinConference runs before setUpViewPager, so a chat callback that arrives before the
        // tabs exist finds fragmentMessages unassigned.
        setupfullscreen()
        joinConference()
        setUpViewPager()

    }

    /**
     * Registers the chat fragment and then the members fragment, so the tabs appear as Messages
     * then Members; the TabLayout takes its titles from the adapter.
     */
    fun setUpViewPager(){

        fragmentMessages = ConferenceChatFragment()
        fragmentMemebers = ConferenceMemeberFragment()
        val adapper = CustomViewPagerAdapter(supportFragmentManager)
        adapper.addFragment(fragmentMessages ,"Messages")
        adapper.addFragment(fragmentMemebers ,"Members")

        findViewById<ViewPager>(R.id.viewPager).adapter = adapper
        findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(findViewById<ViewPager>(R.id.viewPager))
    }

    fun setUpControls(){

        // A local captured by the click lambda, so the visible state lives in the closure rather
        // than in a field; it starts hidden.
        var isControlsVisible = false
        val player_layout = findViewById<FrameLayout>(R.id.player_layout)
        player_layout.setOnClickListener {
            // Durations rise from 200 to 500 ms, so the leave button ends last. Only its listener
            // hides layoutOptions, which happens after all four buttons have slid out.
            if(isControlsVisible){
                isControlsVisible = false
                buttonAnimDown(findViewById(R.id.imageViewCameraControl), 200, false)
                buttonAnimDown(findViewById(R.id.imageViewMicControl), 300,false)
                buttonAnimDown(findViewById(R.id.imageViewSwitchCamera), 400, false)
                buttonAnimDown(findViewById(R.id.imageViewLeave), 500,true)

            }else{
                isControlsVisible = true
                // The container must be visible before the slide-in starts, or the animations play
                // on a hidden view.
                findViewById<FrameLayout>(R.id.layoutOptions).visibility=View.VISIBLE

                buttonAnim(findViewById(R.id.imageViewCameraControl), 200)
                buttonAnim(findViewById(R.id.imageViewMicControl), 300)
                buttonAnim(findViewById(R.id.imageViewSwitchCamera), 400)
                buttonAnim(findViewById(R.id.imageViewLeave), 500)

            }
        }

    }
    private fun buttonAnim(button: ImageView, duration: Long) {
        val slideUp = AnimationUtils.loadAnimation(this, R.anim.slide_in_up_with_fade)
        slideUp.duration = duration
        button.apply {
            startAnimation(slideUp)
        }
    }

    /**
     * fillAfter keeps each button at the slid-out end state instead of snapping back before the
     * container is hidden.
     */
    private fun buttonAnimDown(button: ImageView, duration: Long, shouldHide: Boolean) {
        val slideDown = AnimationUtils.loadAnimation(this, R.anim.slide_out_down_with_fade)
        slideDown.duration = duration
        slideDown.fillAfter = true
        slideDown.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation?) {
            }

            override fun onAnimationEnd(animation: Animation?) {
                 // Only the call made with shouldHide true hides the shared options container; the
                 // other buttons just animate.
                 if(shouldHide) { findViewById<FrameLayout>(R.id.layoutOptions).visibility = View.GONE }
            }

            override fun onAnimationRepeat(animation: Animation?) {
            }
        })
        button.apply {
            startAnimation(slideDown)
        }
    }

    /**
     * Toggles between an immersive layout where the player fills its parent and the normal layout
     * with the bar shown and the expanded player height.
     */
    fun setupfullscreen(){
        findViewById<ImageView>(R.id.imageViewExpand).setOnClickListener {
            if(fullscreen){
                // Clearing the flags restores the status and navigation bars that the fullscreen
                // branch hid.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_VISIBLE
                supportActionBar?.show()
                findViewById<FrameLayout>(R.id.player_layout)?.layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    resources.getDimension(R.dimen.player_height_expanded).toInt()
                )
                fullscreen = false
            }else{
                // IMMERSIVE_STICKY lets swiped-in bars auto-hide again, keeping the player full
                // screen.
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                // We do not want action bar to be displayed on fullscreen.
                supportActionBar?.hide()
                findViewById<FrameLayout>(R.id.player_layout)?.layoutParams = ConstraintLayout.LayoutParams(
                    ConstraintLayout.LayoutParams.MATCH_PARENT,
                    ConstraintLayout.LayoutParams.MATCH_PARENT
                )
                fullscreen = true
            }
        }
    }

    /**
     * Acts as a toggle: it joins when not joined and otherwise leaves. isJoined!! throws if no
     * manager has been set.
     */
    fun joinConference(){
            if (!conferenceManager?.isJoined!!) {
                Log.w(javaClass.getSimpleName(), "Joining Conference")
                conferenceManager?.joinTheConference()
            } else {
                conferenceManager?.leaveFromConference()
        }
    }

    override fun onPlayStarted() {
        Log.w(javaClass.simpleName, "onPlayStarted")
        Toast.makeText(this, "Play started", Toast.LENGTH_LONG).show()
    }
    override fun onPublishStarted() {
        Log.w(javaClass.simpleName, "onPublishStarted")
        Toast.makeText(this, "Publish started", Toast.LENGTH_LONG).show()
    }
    /**
     * Losing the local publish ends the session: it leaves the room and closes the screen.
     */
    override fun onPublishFinished() {
        Log.w(javaClass.simpleName, "onPublishFinished")
        Toast.makeText(this,  "Publish finished", Toast.LENGTH_LONG).show()
        conferenceManager?.leaveFromConference();
        finish()
    }

    override fun onPlayFinished() {
        Log.w(javaClass.simpleName, "onPlayFinished")
        Toast.makeText(this, "Play finished", Toast.LENGTH_LONG).show()
    }

    override fun noStreamExistsToPlay() {
        Log.w(javaClass.simpleName, "noStreamExistsToPlay")
        Toast.makeText(this, "No stream exist to play", Toast.LENGTH_LONG).show()
    }

    override fun onError(description: String) {
        Toast.makeText(this,"Error: $description", Toast.LENGTH_LONG).show()
    }

    /**
     * Resets the mic and camera buttons to their on icons whenever the activity stops; the
     * manager's audio and video flags are not changed here.
     */
    override fun onStop() {
        //UI operations
        super.onStop()
        findViewById<ImageView>(R.id.imageViewMicControl).setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_mic_black_24dp))
        findViewById<ImageView>(R.id.imageViewCameraControl).setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_videocam_black_24dp))

    }

    override fun onSignalChannelClosed(code: WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification) {
        Toast.makeText(this,"Signal channel closed with code $code", Toast.LENGTH_LONG).show()
    }

    /**
     * A disconnect resets the control icons and closes the screen.
     */
    override fun onDisconnected() {
        Log.w(javaClass.simpleName, "disconnected")
        Toast.makeText(this, "Disconnected", Toast.LENGTH_LONG).show()
        findViewById<ImageView>(R.id.imageViewMicControl).setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_mic_black_24dp))
        findViewById<ImageView>(R.id.imageViewCameraControl).setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_videocam_black_24dp))
        finish()

    }

    override fun onStateChange(state: DataChannel.State?, dataChannelLabel: String?) {
    }

    override fun onBufferedAmountChange(previousAmount: Long, dataChannelLabel: String?) {
    }

    /**
     * Messages this device sends are added to its own chat only once the send succeeds. The
     * payload is decoded from the buffer's backing array, and only TEXT_MESSAGE events are shown.
     */
    override fun onMessageSent(buffer: DataChannel.Buffer?, successful: Boolean) {
        if(successful){
            var message =   String(buffer!!.data.array(), StandardCharsets.UTF_8)
            Log.d("message",message)
            try {
                var messgaeModel: MessageModel =Gson().fromJson(message,MessageModel::class.java)
                if(messgaeModel.event == DataChannelEvent.TEXT_MESSAGE){
                    fragmentMessages.addMessage(messgaeModel)
                }
            }catch (e: Exception) {
                // A payload that Gson cannot parse is logged and dropped, so non-JSON data channel
                // traffic does not stop the activity.
                Log.e(javaClass.simpleName,e.message)
            }
        }else{
            Log.d("message","messgaeee error")

        }
    }

    /**
     * Incoming messages are decoded from the buffer's current position to its limit and then
     * parsed. Only TEXT_MESSAGE events reach the chat list, and other events are ignored.
     */
    override fun onMessage(buffer: DataChannel.Buffer?, dataChannelLabel: String?) {
           var message =   StandardCharsets.UTF_8.decode(buffer!!.data).toString()
        Log.d("message",message)
        try {
            var messgaeModel: MessageModel =Gson().fromJson(message,MessageModel::class.java)
            if(messgaeModel.event == DataChannelEvent.TEXT_MESSAGE){
                fragmentMessages.addMessage(messgaeModel)
            }
        }catch (e: Exception) {
            Log.e(javaClass.simpleName,e.message)
        }
    }

    override fun onTrackList(tracks: Array<String>) {
    }

    override fun onBitrateMeasurement(
        streamId: String?,
        targetBitrate: Int,
        videoBitrate: Int,
        audioBitrate: Int
    ) {
    }

    override fun onIceDisconnected() {

    }

    override fun onIceConnected() {

    }

    /**
     * Reads the manager's current audio flag to decide the direction, so the icon follows the real
     * state. The !! throws if the manager is null.
     */
    fun controlAudio(){
        if(conferenceManager?.isPublisherAudioOn!!){
            conferenceManager?.disableAudio()
                findViewById<ImageView>(R.id.imageViewMicControl).setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_mic_off_black_24dp))
        }else{
            conferenceManager?.enableAudio()
                findViewById<ImageView>(R.id.imageViewMicControl).setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_mic_black_24dp))
        }
    }
    /**
     * Same toggle pattern as controlAudio, driven by the publisher video flag and swapping the
     * camera icon.
     */
    fun controlVideo(){
        if(conferenceManager?.isPublisherVideoOn!!){
            conferenceManager?.disableVideo()
                findViewById<ImageView>(R.id.imageViewCameraControl).setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_videocam_off_black_24dp))
        }else{
            conferenceManager?.enableVideo()
                findViewById<ImageView>(R.id.imageViewCameraControl).setImageDrawable(ContextCompat.getDrawable(this,R.drawable.ic_videocam_black_24dp))
        }
    }

    override fun onDestroy() {
        // Leaves only when still joined, so a screen already closed by onPublishFinished or a
        // disconnect skips this call.
        if(conferenceManager?.isJoined == true){
            conferenceManager?.leaveFromConference()
        }
        super.onDestroy()
    }
}
