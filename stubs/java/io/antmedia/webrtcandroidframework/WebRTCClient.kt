// Stand-in for Ant Media's WebRTC Android framework, 1.x API (see WebSocketHandler.kt): one stream of a
// connection, published (this device's camera and microphone, which are only on or off here) or played.
package io.antmedia.webrtcandroidframework

import android.content.Context
import android.content.Intent
import io.antmedia.webrtcandroidframework.apprtc.IDataChannelMessageSender
import org.webrtc.DataChannel
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription
import org.webrtc.SurfaceViewRenderer

/**
 * Keeps one stream's state and sends data-channel bytes through the WebSocketHandler. Camera,
 * audio and video are only flags here, and the pip renderer and token are ignored. The offer,
 * answer and ICE callbacks do nothing, unlike Ant Media's client, which sets up real WebRTC peer
 * connections and renders their media.
 */
class WebRTCClient(private val webRTCListener: IWebRTCListener, private val context: Context) : IDataChannelMessageSender {
    internal lateinit var connection: WebSocketHandler
    internal var dataChannelObserver: IDataChannelObserver? = null
    internal var streamId = ""
    internal var mode = ""
    private var dataChannelEnabled = false
    private var openFrontCamera = true
    private var audioOn = true

    var fullscreenRenderer: SurfaceViewRenderer? = null
        private set
    var isStreaming = false
        private set
    var isVideoOn = true
        private set

    fun setWsHandler(handler: WebSocketHandler?) {
        if (handler != null) connection = handler
    }

    fun setOpenFrontCamera(openFrontCamera: Boolean) {
        this.openFrontCamera = openFrontCamera
    }

    fun switchCamera() {
        openFrontCamera = !openFrontCamera
    }

    fun setVideoRenderers(pipRenderer: SurfaceViewRenderer?, fullscreenRenderer: SurfaceViewRenderer?) {
        this.fullscreenRenderer = fullscreenRenderer
    }

    fun setFullScreenRenderer(renderer: SurfaceViewRenderer?) {
        fullscreenRenderer = renderer
    }

    fun setDataChannelObserver(observer: IDataChannelObserver?) {
        dataChannelObserver = observer
    }

    fun init(url: String, streamId: String, mode: String, token: String, intent: Intent) {
        this.streamId = streamId
        this.mode = mode
        dataChannelEnabled = intent.getBooleanExtra("org.appspot.apprtc.DATA_CHANNEL_ENABLED", false)
    }

    fun startStream() {
        connection.start(this)
    }

    fun stopStream() {
        isStreaming = false
        connection.stop(this)
    }

    fun enableVideo() { isVideoOn = true }

    fun disableVideo() { isVideoOn = false }

    fun enableAudio() { audioOn = true }

    fun disableAudio() { audioOn = false }

    fun isAudioOn() = audioOn

    override fun sendMessageViaDataChannel(buffer: DataChannel.Buffer) {
        val bytes = ByteArray(buffer.data.remaining()).also { buffer.data.duplicate().get(it) }
        val sent = dataChannelEnabled && isStreaming && connection.relay(this, bytes)
        connection.post { dataChannelObserver?.onMessageSent(buffer, sent) }
    }

    // The server's answers, handed on by the connection's events
    private fun streaming(on: Boolean, tell: IWebRTCListener.() -> Unit) {
        isStreaming = on
        webRTCListener.tell()
    }

    fun onPublishStarted(streamId: String) = streaming(true) { onPublishStarted() }

    fun onPlayStarted(streamId: String) = streaming(true) { onPlayStarted() }

    fun onPublishFinished(streamId: String) = streaming(false) { onPublishFinished() }

    fun onPlayFinished(streamId: String) = streaming(false) { onPlayFinished() }

    fun noStreamExistsToPlay(streamId: String) = webRTCListener.noStreamExistsToPlay()

    // The media negotiation (offer, answer, ICE): there is no media here
    fun onStartStreaming(streamId: String) {}

    fun onTakeConfiguration(streamId: String, sdp: SessionDescription) {}

    fun onRemoteIceCandidate(streamId: String, candidate: IceCandidate) {}
}
