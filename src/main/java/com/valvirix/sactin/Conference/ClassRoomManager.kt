/*
 * Runs a classroom video conference over one signalling WebSocket, keeping one WebRTCClient per
 * stream in the peers map, keyed by stream id. Signalling callbacks come in through
 * AntMediaSignallingEvents and are forwarded to the client stored under the same stream id.
 * Member-list changes go to the activity's shared mAdapter. The local user's publisher is created
 * only in onJoinedTheRoom, after joinTheConference, and it is kept under streamId. Media toggles,
 * getters and data-channel messages all look it up there, so before joining they only log a
 * warning.
 */
package com.valvirix.sactin.Conference

import android.content.Context
import android.content.Intent
import android.os.Handler
import android.util.Log

import com.valvirix.sactin.Conference.ClassRoomActivity.Companion.mAdapter
import com.valvirix.sactin.Conference.ClassRoomActivity.Companion.textViewUserName
import com.valvirix.sactin.Conference.ClassRoomActivity.Companion.user_id
import com.valvirix.sactin.Conference.ClassRoomActivity.Companion.user_image
import com.valvirix.sactin.Conference.Data.MessageModel
import com.google.gson.Gson

import io.antmedia.webrtcandroidframework.AntMediaSignallingEvents
import io.antmedia.webrtcandroidframework.IDataChannelObserver
import io.antmedia.webrtcandroidframework.IWebRTCListener
import io.antmedia.webrtcandroidframework.WebRTCClient
import io.antmedia.webrtcandroidframework.WebSocketHandler
import io.antmedia.webrtcandroidframework.apprtc.IDataChannelMessageSender

import java.nio.ByteBuffer
import java.nio.charset.StandardCharsets

import org.json.JSONException
import org.json.JSONObject
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.RendererCommon
import org.webrtc.SessionDescription
import org.webrtc.SurfaceViewRenderer

class ClassRoomManager(private val context: Context,
                       private val webRTCListener: IWebRTCListener, private val intent: Intent,
                       private val serverUrl: String,
                       private val roomName: String,
                       private var conferenceDetails: ConferenceModel,
                       private val publishViewRenderer: SurfaceViewRenderer?,
                       private var playViewRenderer: SurfaceViewRenderer?,
                       private var streamId: String,
                       private val dataChannelObserver: IDataChannelObserver?,
                       private var isTeacher: Boolean
)
    :
        AntMediaSignallingEvents, IDataChannelMessageSender{

    /**
     * Set true only at the end of onJoinedTheRoom, after the publisher and any already-present
     * streams have been created, and set false again by leaveFromConference.
     */
    var isJoined = false
        private set
    var publisherWebRTC: WebRTCClient? = null
    /**
     * The client whose video is currently drawn into playViewRenderer; setSelectedStream detaches
     * the old one before attaching a new one.
     */
    private var selectedStream: WebRTCClient? = null
    /**
     * Ensures only the first teacher stream that starts playing takes over the main view;
     * onPlayFinished clears it so a later teacher stream can take over.
     */
    var isTeacherTakingClass : Boolean = false
    private var openFrontCamera : Boolean = false

    private var wsHandler: WebSocketHandler? = null
    /**
     * All clients, local and remote, indexed by stream id; callbacks for ids not found here are
     * silently dropped.
     */
    private val peers: HashMap<String, WebRTCClient> = HashMap()
    private val handler: Handler = Handler()
    private var index: Int = 0

    /**
     * The data-channel extra must be on the intent before any client is created, because
     * createPeer passes this intent to WebRTCClient.init.
     */
    init {
        if (dataChannelObserver != null) {
            // activate data channel
            this.intent.putExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", true)
        }
        initWebSocketHandler()
    }

    /**
     * initWebSocketHandler is a no-op if the socket already exists, so this reuses the connection
     * opened in init rather than reconnecting.
     */
    fun joinTheConference() {
        initWebSocketHandler()
        wsHandler?.joinToConferenceRoom(roomName, streamId)
    }

    private fun initWebSocketHandler() {
        if (wsHandler == null) {
            wsHandler = WebSocketHandler(this@ClassRoomManager, this.handler)
            wsHandler?.connect(this.serverUrl)
        }
    }

    /**
     * Moves the full-screen renderer from the previous selection to the peer for stream_id. If
     * that id is unknown, selectedStream becomes null and the view stays cleared while the name
     * label is still updated.
     */
    fun setSelectedStream(stream_id: String, name : String?){
        Log.d("wertctest",stream_id)
        playViewRenderer?.clearImage()
        selectedStream?.setFullScreenRenderer(null)
        selectedStream = peers[stream_id]
        if(selectedStream == null){
            Log.d("wertctest","stream null")
        }
        selectedStream?.setFullScreenRenderer(playViewRenderer)
        textViewUserName?.setText(name)


    }

    /**
     * Stops every client, drops the renderer reference, then leaves the room and disconnects the
     * socket. The peers map itself is not cleared here.
     */
    fun leaveFromConference() {
        for (webRTCClient in peers.values) {
            webRTCClient.stopStream()
        }
        playViewRenderer = null
        wsHandler?.leaveFromTheConferenceRoom(roomName)
        wsHandler?.disconnect(true)
        isJoined = false

    }

    /**
     * Builds a client that shares this manager's socket handler. mode "publish" makes it the local
     * sender; any other value configures a player with no renderers attached.
     */
    private fun createPeer(streamId: String, mode: String): WebRTCClient {
        val webRTCClient = WebRTCClient(webRTCListener, context)
        webRTCClient.setWsHandler(wsHandler)

        if (mode == "publish") {
            webRTCClient.setOpenFrontCamera(openFrontCamera)
            // The publisher gets playViewRenderer as its second renderer, so the user's own camera
            // fills the main view until setSelectedStream switches it.
            webRTCClient.setVideoRenderers(null, playViewRenderer)
            publisherWebRTC = webRTCClient
        }
        else{
            webRTCClient.setVideoRenderers(null, null)
        }

        if (dataChannelObserver != null) {
            webRTCClient.setDataChannelObserver(dataChannelObserver)
        }

        webRTCClient.init(
                serverUrl,
                streamId,
                mode,
                "",
                intent
        )

        // Applied after init, on whatever full-screen renderer the client holds, so video is
        // letterboxed rather than cropped.
        val fullscreenRenderer = webRTCClient.fullscreenRenderer
        fullscreenRenderer?.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT)

        return webRTCClient
    }

    override fun onPublishStarted(streamId: String) {
        peers.get(streamId)?.onPublishStarted(streamId)

    }

    override fun onRemoteIceCandidate(streamId: String, candidate: IceCandidate) {
        peers.get(streamId)?.onRemoteIceCandidate(streamId, candidate)
    }

    override fun onTakeConfiguration(streamId: String, sdp: SessionDescription) {
        peers.get(streamId)?.onTakeConfiguration(streamId, sdp)
    }

    /**
     * Removes the member tile as well, but the client stays in peers until onStreamLeaved.
     */
    override fun onPublishFinished(streamId: String) {
        peers.get(streamId)?.onPublishFinished(streamId)
        mAdapter?.removeMember(streamId)

    }

    /**
     * Stream type is inferred from the id: any id containing "teacher" is treated as the teacher
     * and auto-selected with the label "Teacher".
     */
    override fun onPlayStarted(streamId: String) {
        peers.get(streamId)?.onPlayStarted(streamId)
        if(streamId.contains("teacher")){
            if(!isTeacherTakingClass){
                isTeacherTakingClass = true
                setSelectedStream(streamId, "Teacher")
            }
        }
    }

    /**
     * The teacher flag is cleared even when the id was not in peers, so a teacher stream that ends
     * always frees the main view for the next one.
     */
    override fun onPlayFinished(streamId: String) {
        if(peers.containsKey(streamId)) {
            peers.get(streamId)?.onPlayFinished(streamId)
            mAdapter?.removeMember(streamId)
        }
        if(streamId.contains("teacher")){
            isTeacherTakingClass = false
        }
    }

    override fun noStreamExistsToPlay(streamId: String) {
        peers.get(streamId)?.noStreamExistsToPlay(streamId)
    }

    override fun onTrackList(tracks: Array<out String>) {

    }

    override fun onBitrateMeasurement(streamId: String, targetBitrate: Int, videoBitrate: Int, audioBitrate: Int) {

    }

    override fun onStartStreaming(streamId: String) {
        peers.get(streamId)?.onStartStreaming(streamId)
    }

    fun setOpenFrontCamera(openFrontCamera: Boolean) {
        this.openFrontCamera = openFrontCamera
    }

    /**
     * The server-supplied streamId replaces the constructor value before any toggle or message
     * runs, since those all look up peers[streamId].
     */
    override fun onJoinedTheRoom(streamId: String, streams: Array<out String>?) {
        Log.w(this.javaClass.simpleName, "On Joined the Room ")

        val publisher = createPeer(streamId, "publish")
        this.streamId = streamId
        peers.put(streamId, publisher)
        selectedStream = publisher

        // The local user always appears as "Me", using the ids and image held in the activity
        // companion.
        mAdapter?.addMemeber(ConferenceMemberModel(user_id, "Me", user_image, "", streamId))
        publisher.startStream()


        if (streams != null) {
            for (playStreamID in streams) {
                val webRTCClient = createPeer(playStreamID, "play")
                peers.put(playStreamID, webRTCClient)

                // Label is chosen by id: for example "teacher_1" becomes "Teacher", an id found by
                // conferenceDetails.findMember uses that member's details, and anything else
                // becomes "Anonymous" with id 0.
                val memeberModel =
                        if (playStreamID.contains("teacher")) {
                            ConferenceMemberModel(0, "Teacher", "", "", playStreamID)
                        } else {
                            val finded = conferenceDetails.findMember(playStreamID)
                            if (finded != null) {
                                ConferenceMemberModel(finded.id, finded.name, finded.photo, finded.class_name, playStreamID)
                            } else {
                                ConferenceMemberModel(0, "Anonymous", "", "", playStreamID)
                            }
                        }

                mAdapter?.addMemeber(memeberModel)

                // Students only play the teacher's stream, while a teacher plays every stream; the
                // other clients are still created and listed.
                if (playStreamID.contains("teacher") || isTeacher) {
                    webRTCClient.startStream()

                }

            }
        }

        isJoined = true
    }

    /**
     * Handles a participant who arrives after this user joined, using the same naming and
     * auto-play rules as onJoinedTheRoom.
     */
    override fun onStreamJoined(streamId: String) {
        val webRTCClient = createPeer(streamId, "play")
        peers.put(streamId, webRTCClient)

        val memeberModel =
                if (streamId.contains("teacher")) {
                    ConferenceMemberModel(0, "Teacher", "", "", streamId)
                } else {
                    val finded = conferenceDetails.findMember(streamId)
                    if (finded != null) {
                        ConferenceMemberModel(finded.id, finded.name, finded.photo, finded.class_name, streamId)
                    } else {
                        ConferenceMemberModel(0, "Anonymous", "", "", streamId)
                    }
                }

        mAdapter?.addMemeber(memeberModel)

        if (streamId.contains("teacher") || isTeacher) {
            webRTCClient.startStream()

        }
    }

    /**
     * The client is removed from peers before being stopped, so later callbacks for this id are
     * ignored.
     */
    override fun onStreamLeaved(streamId: String) {

        val removedPeer = peers.remove(streamId)
        mAdapter?.removeMember(streamId)
        removedPeer?.stopStream()

    }

    /**
     * Always sends through the local publisher's client, not through the selected or remote ones.
     */
    override fun sendMessageViaDataChannel(buffer: DataChannel.Buffer) {
        peers.get(streamId )?.sendMessageViaDataChannel(buffer)
                ?: Log.w(this.javaClass.simpleName, "It did not joined to the conference room yet ")
    }

    /**
     * Sends a small JSON notice, for example {"streamId":"abc","eventType":"MIC_MUTED"}, as a
     * UTF-8 text buffer (binary flag false) on the publisher's data channel.
     */
    private fun sendNotificationEvent(eventType: String) {

        val eventObj = JSONObject()
        try {
            eventObj.put("streamId", streamId)
            eventObj.put("eventType", eventType)

            val strEvent = eventObj.toString()
            val byteBuffer = ByteBuffer.wrap(strEvent.toByteArray(StandardCharsets.UTF_8))

            sendMessageViaDataChannel(DataChannel.Buffer(byteBuffer, false))

        } catch (e: JSONException) {
            Log.e(this.javaClass.simpleName, "JSON write error when creating notification event")
        }

    }

    /**
     * The message is serialized with Gson and sent as UTF-8 text over the same channel as the
     * notification events.
     */
    fun sendMessage(message : MessageModel){
        try {
            val strEvent = Gson().toJson(message)
            val byteBuffer = ByteBuffer.wrap(strEvent.toByteArray(StandardCharsets.UTF_8))
            sendMessageViaDataChannel(DataChannel.Buffer(byteBuffer, false))

        } catch (e: JSONException) {
            Log.e(this.javaClass.simpleName, "JSON write error when creating notification event")
        }
    }
    /**
     * The track is changed only while the publisher is streaming, but the CAM_TURNED_OFF notice is
     * sent whenever the publisher exists.
     */
    fun disableVideo(){
        peers.get(streamId)?.let {
            if (it.isStreaming) {
                it.disableVideo()
            }
            sendNotificationEvent("CAM_TURNED_OFF")
        } ?: Log.w(this@ClassRoomManager.javaClass.simpleName, "It did not joined to the conference room yet ")

    }

    /**
     * Same pattern as disableVideo: the track is re-enabled only while streaming, and
     * CAM_TURNED_ON is sent regardless.
     */
    fun enableVideo(){
        peers.get(streamId)?.let {
            if (it.isStreaming) {
                it.enableVideo()
            }
            sendNotificationEvent("CAM_TURNED_ON")
        } ?: Log.w(this@ClassRoomManager.javaClass.simpleName, "It did not joined to the conference room yet ")
    }

    /**
     * Mutes only a streaming publisher, yet always announces MIC_MUTED once the publisher exists.
     */
    fun disableAudio(){
        peers.get(streamId)?.let {
            if (it.isStreaming) {
                it.disableAudio()
            }

            sendNotificationEvent("MIC_MUTED")

        }  ?: Log.w(this@ClassRoomManager.javaClass.simpleName, "It did not joined to the conference room yet ")
    }

    fun enableAudio() {
        peers.get(streamId)?.let {
            if (it.isStreaming) {
                it.enableAudio()
            }
            sendNotificationEvent("MIC_UNMUTED")

        } ?: Log.w(this@ClassRoomManager.javaClass.simpleName, "It did not joined to the conference room yet ")
    }

    /**
     * Reports false before joining, because no publisher is stored under streamId yet.
     */
    val isPublisherAudioOn: Boolean get() {
        var audioOn = false
        peers.get(streamId)?.let {
            audioOn = it.isAudioOn()
        } ?: Log.w(this@ClassRoomManager.javaClass.simpleName, "It did not joined to the conference room yet ")
        return audioOn
    }

    /**
     * Like isPublisherAudioOn, defaults to false and logs a warning when the publisher has not
     * been created.
     */
    val isPublisherVideoOn: Boolean get() {
        var videoOn = false
        peers[streamId]?.let {
            videoOn = it.isVideoOn
        } ?: Log.w(this@ClassRoomManager.javaClass.simpleName, "It did not joined to the conference room yet ")
        return videoOn
    }

    override fun onDisconnected() {

    }
}
