/*
 * Plays an online class in ExoPlayer and keeps this user's viewer record and the class chat in
 * step through the class's node in the Firebase Realtime Database. onCreate reads the class and
 * optional student from the intent, builds the viewer record, registers a server-side offline
 * write for it and attaches the viewers and chat listeners. onStart marks the viewer online and
 * builds a fresh player, and onStop writes the offline record and releases the player, so a player
 * exists only while the screen is visible. onDestroy detaches both listeners. The companion
 * helpers take any Activity whose layout has the same view ids.
 */
package com.valvirix.sactin.LiveClass.liveMediaPlayer

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.source.hls.HlsMediaSource
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.upstream.LoadErrorHandlingPolicy
import com.google.firebase.database.ChildEventListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.Common.SMSUtils
import com.valvirix.sactin.Common.SharedPrefManager
import com.valvirix.sactin.LiveClass.OnlineViewersModel
import com.valvirix.sactin.LiveClass.liveVideoBroadcaster.OnlineClassModel
import com.valvirix.sactin.R
import com.valvirix.sactin.Student.StudentModel

/** Plays a class (live, or its recording when it has a link), with its viewers and its chat. */
class MediaPlayerActivity1 : AppCompatActivity() {
    /**
     * Set from the "class" extra in onCreate; every other method relies on it.
     */
    lateinit var mClass: OnlineClassModel
    /**
     * Null outside onStart to onStop; each onStart builds a new one.
     */
    var player: SimpleExoPlayer? = null
    /**
     * Replaced by every initializePlayer, so a quality choice lasts only until the next onStop and
     * onStart; showVideoQualityDialog needs it to exist, which means after the first onStart.
     */
    lateinit var trackSelector: DefaultTrackSelector
    var isShowingTrackSelectionDialog = false
    /**
     * Built once in onCreate; onStart writes a copy with is_online true, while onStop and the
     * disconnect handler write this record as built.
     */
    private lateinit var me: OnlineViewersModel
    /**
     * Records are keyed "<role>_<id>", so a user in one role has one record per class; a parent
     * watching for a child gets the child's id with the parent's role.
     */
    private lateinit var viewerRef: DatabaseReference
    /**
     * Backs MessagesAdapter and is only appended to.
     */
    private val messages = ArrayList<MessageModel>()
    /**
     * Both listeners are kept so onDestroy can detach them.
     */
    private lateinit var viewersListener: ValueEventListener
    private lateinit var chatListener: ChildEventListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_media_player)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbarLayout))
        // The cast throws if the extra is missing.
        mClass = intent.getSerializableExtra("class") as OnlineClassModel
        title = mClass.online_class_topic

        // With no "student" extra the viewer is the logged-in user.
        me = viewer(this, intent.getSerializableExtra("student") as StudentModel?)
        // The class code must be set; !! throws otherwise.
        val classRef = classRef(mClass.online_class_code!!)
        viewerRef = classRef.child("viewers").child("${me.user_role}_${me.user_id}")
        // The server writes this offline record if the connection drops, even if the app never
        // reaches onStop.
        viewerRef.onDisconnect().setValue(me)
        // No order is passed, so viewers appear in the snapshot's key order.
        viewersListener = showViewers(this, classRef, MediaPlayerActivity1SetUpViewersRecyclerViewListenerClosure(), isLive())
        setUpChat(classRef.child("messages"))
        findViewById<View>(R.id.imageViewQuality).setOnClickListener(MediaPlayerActivity1InitializeExoPlayerClosure(this))
    }

    /**
     * Firebase first delivers the existing messages through onChildAdded, then each new one, so
     * the list loads history and then grows live, scrolled to the newest.
     */
    private fun setUpChat(messagesRef: DatabaseReference) {
        val recyclerView = findViewById<RecyclerView>(R.id.recyclerViewMessages)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = MessagesAdapter(messages, null, this, me.user_id)
        chatListener = messagesRef.addChildEventListener(object : ChildEventListener {
            override fun onChildAdded(snapshot: DataSnapshot, previousChildName: String?) {
                messages.add(snapshot.getValue(MessageModel::class.java)!!)
                recyclerView.adapter!!.notifyItemInserted(messages.size - 1)
                recyclerView.scrollToPosition(messages.size - 1)
            }

            override fun onChildChanged(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onChildRemoved(snapshot: DataSnapshot) {}
            override fun onChildMoved(snapshot: DataSnapshot, previousChildName: String?) {}
            override fun onCancelled(error: DatabaseError) {}
        })
        findViewById<View>(R.id.buttonSend).setOnClickListener {
            val editText = findViewById<EditText>(R.id.editTextMessage)
            // Trimmed, so "  hi " is sent as "hi" and whitespace-only input sends nothing.
            val text = editText.text.toString().trim()
            if (text.isNotEmpty()) {
                // push() makes a unique, time-ordered key; the sender's message is not added
                // locally but appears when the child listener echoes it back.
                messagesRef.push().setValue(MessageModel(text, senderId = me.user_id, senderRole = me.user_role,
                    senderName = me.user_name, senderImage = me.user_image))
                editText.setText("")
            }
        }
    }

    /** A class without a link is broadcast live; one with a link is a recording. */
    fun isLive(): Boolean = mClass.online_class_link.isNullOrEmpty()

    /**
     * A new selector for each player keeps the quality dialog bound to the player that is playing.
     */
    fun initializePlayer() {
        trackSelector = DefaultTrackSelector(this)
        player = play(this, mClass, trackSelector, MediaPlayerActivity1InitializeExoPlayerMediaSourceClosure())
    }

    fun showVideoQualityDialog() = chooseQuality(this, trackSelector)

    override fun onStart() {
        super.onStart()
        // Written before the player starts, so others see this viewer as online while the screen
        // is visible.
        viewerRef.setValue(me.copy(is_online = true))
        initializePlayer()
    }

    override fun onStop() {
        super.onStop()
        viewerRef.setValue(me)
        player?.release()
        player = null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Rebuilt from the same code, so these are the paths the listeners were added on.
        val classRef = classRef(mClass.online_class_code!!)
        classRef.child("viewers").removeEventListener(viewersListener)
        classRef.child("messages").removeEventListener(chatListener)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar's Up arrow acts as Back.
        if (android.R.id.home == item.itemId) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    companion object {
        /** Who watches: a parent for the child chosen, a teacher as themself. */
        fun viewer(context: Context, student: StudentModel?): OnlineViewersModel {
            val user = SharedPrefManager.getInstance(context).user
            // Own record: the user's designation, with a null name or photo stored as "".
            return if (student == null) OnlineViewersModel(user.id, user.role, user.designation, user.name ?: "", user.photo ?: "")
            else OnlineViewersModel(student.id, user.role, null, student.student_name, student.photo ?: "",
                "${student.class_name} ${student.division_name}")
        }

        /** Plays the class in player_view: live from the streaming server, or its recording (its link) from the bucket. */
        fun play(activity: Activity, mClass: OnlineClassModel, trackSelector: DefaultTrackSelector, policy: LoadErrorHandlingPolicy): SimpleExoPlayer {
            val player = SimpleExoPlayer.Builder(activity).setTrackSelector(trackSelector).build()
            activity.findViewById<PlayerView>(R.id.player_view).player = player
            val dataSource = DefaultDataSourceFactory(activity, SMSUtils.getUserAgent(activity, "Sactin_ExoPlayer"))
            // Null or empty link: HLS from HLS_URL + code + ".m3u8", so code "abc" gives HLS_URL +
            // "abc.m3u8". Otherwise progressive playback from BUCKET_VIDEO_BASE_URL + link.
            // Chunkless preparation lets HLS start from the playlist alone.
            val source = if (mClass.online_class_link.isNullOrEmpty())
                HlsMediaSource.Factory(dataSource).setAllowChunklessPreparation(true).setLoadErrorHandlingPolicy(policy)
                    .createMediaSource(MediaItem.fromUri(APIClient.HLS_URL + mClass.online_class_code + ".m3u8"))
            else
                ProgressiveMediaSource.Factory(dataSource).setLoadErrorHandlingPolicy(policy)
                    .createMediaSource(MediaItem.fromUri(APIClient.BUCKET_VIDEO_BASE_URL + mClass.online_class_link))
            player.setMediaSource(source)
            player.prepare()
            // Playback starts by itself once enough is buffered.
            player.playWhenReady = true
            return player
        }

        /** A recording's quality: any, or at most standard definition. */
        fun chooseQuality(activity: Activity, trackSelector: DefaultTrackSelector) {
            AlertDialog.Builder(activity)
                .setTitle("Quality")
                .setItems(arrayOf("Auto", "Data saver (SD)")) { _, which ->
                    val builder = trackSelector.buildUponParameters()
                    // Choice 0 ("Auto") lifts the size limits; choice 1 caps video at standard
                    // definition.
                    trackSelector.setParameters(if (which == 0) builder.clearVideoSizeConstraints() else builder.setMaxVideoSizeSd())
                }
                .show()
        }

        /** A class's node in the Realtime Database: its chat ("messages") and its viewers. */
        fun classRef(code: String): DatabaseReference = FirebaseDatabase.getInstance()
            .getReference("stthomaskuruppampady12df56").child("online_classes").child(code)

        /** Lists the class's viewers in recyclerViewViewers (in [order], if given), as they come and go, until the
         *  listener returned is removed. */
        fun showViewers(activity: Activity, classRef: DatabaseReference, listener: ViewersAdapter.OnListClickListener, isLive: Boolean,
                        order: Comparator<OnlineViewersModel>? = null): ValueEventListener {
            // Owned by this listener and the adapter alone.
            val viewers = ArrayList<OnlineViewersModel>()
            val recyclerView = activity.findViewById<RecyclerView>(R.id.recyclerViewViewers)
            recyclerView.layoutManager = LinearLayoutManager(activity)
            recyclerView.adapter = ViewersAdapter(viewers, listener, isLive)
            return classRef.child("viewers").addValueEventListener(object : ValueEventListener {
                override fun onDataChange(snapshot: DataSnapshot) {
                    // Every change rebuilds the whole list from the snapshot, dropping children
                    // that map to null.
                    viewers.clear()
                    snapshot.children.mapNotNullTo(viewers) { it.getValue(OnlineViewersModel::class.java) }
                    order?.let { viewers.sortWith(it) }
                    // The whole list may have changed, so the adapter is refreshed entirely.
                    recyclerView.adapter!!.notifyDataSetChanged()
                }

                override fun onCancelled(error: DatabaseError) {}
            })
        }
    }
}
