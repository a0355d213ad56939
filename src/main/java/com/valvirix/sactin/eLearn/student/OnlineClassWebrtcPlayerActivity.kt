/*
 * Plays a live class over WebRTC instead of the base player's video path. The quality button is
 * hidden, and the base's player-setup hook instead opens a signalling websocket and a WebRTC
 * client in play mode for the class's code. The activity serves as both listener sets: the
 * client's callbacks toggle the live-status label, while signalling events about playback are
 * forwarded to the client and the rest are ignored. The socket is disconnected in onStop.
 */
package com.valvirix.sactin.eLearn.student

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View

import com.valvirix.sactin.Api.APIClient
import com.valvirix.sactin.LiveClass.OnlineViewersModel
import com.valvirix.sactin.LiveClass.liveMediaPlayer.ViewersAdapter
import com.valvirix.sactin.R

import de.tavendo.autobahn.WebSocket
import io.antmedia.webrtcandroidframework.AntMediaSignallingEvents
import io.antmedia.webrtcandroidframework.IWebRTCListener
import io.antmedia.webrtcandroidframework.WebRTCClient
import io.antmedia.webrtcandroidframework.WebSocketHandler
import org.webrtc.IceCandidate
import org.webrtc.SessionDescription

/** Watches a live class over WebRTC from the streaming server (its low-latency play), with who else watches it. */
class OnlineClassWebrtcPlayerActivity : OnlineClassPlayerActivity(), IWebRTCListener, AntMediaSignallingEvents {
    /**
     * Both are created in InitializeExoPlayer and stay null until it runs.
     */
    private var webSocket: WebSocketHandler? = null
    private var client: WebRTCClient? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<View>(R.id.imageViewQuality).visibility = View.GONE
        setOnlineClassViewed(this, mClass, student, OnlineClassWebrtcPlayerActivitySetOnlineClassViewedClosure())
    }

    override fun viewersListener(): ViewersAdapter.OnListClickListener = OnlineClassWebrtcPlayerActivitySetUpViewersRecyclerViewListenerClosure()
    override fun viewersOrder(): Comparator<OnlineViewersModel> =
        compareBy(OnlineClassWebrtcPlayerActivityOnCreateTemplistClosure2x1, OnlineClassWebrtcPlayerActivityOnCreateTemplistClosure2x2)

    /** Plays the class's stream (its code) from the streaming server. */
    override fun InitializeExoPlayer() {
        // The socket handler gets this activity as its event receiver and a main-looper Handler.
        // It connects to the same base URL the client is initialised with, before the client is
        // built.
        webSocket = WebSocketHandler(this, Handler(Looper.getMainLooper())).apply { connect(APIClient.WEBRTC_BASE_URL) }
        client = WebRTCClient(this, this).apply {
            // The client must have the socket handler before init and startStream, since it
            // signals through it.
            setWsHandler(webSocket)
            // The class code is the stream id and must be non-null or this throws; "play" asks to
            // receive the stream rather than publish one.
            init(APIClient.WEBRTC_BASE_URL, mClass.online_class_code!!, "play", "", intent)
            startStream()
        }
    }

    override fun onStop() {
        super.onStop()
        webSocket?.disconnect(true)
    }

    /**
     * The label is the inverse of playback: playing hides it, while a finished or absent stream
     * shows it again.
     */
    private fun showLiveStatus(playing: Boolean) {
        findViewById<View>(R.id.textViewLiveStatus).visibility = if (playing) View.GONE else View.VISIBLE
    }

    // what the stream's client tells this screen
    override fun onPlayStarted() = showLiveStatus(true)
    override fun onPlayFinished() = showLiveStatus(false)
    /**
     * A missing stream counts the same as a finished one, so the viewer sees the label until play
     * starts.
     */
    override fun noStreamExistsToPlay() = showLiveStatus(false)
    override fun onPublishStarted() {}
    override fun onPublishFinished() {}
    override fun onError(description: String) {}
    override fun onSignalChannelClosed(code: WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification) {}
    override fun onDisconnected() {}
    override fun onIceConnected() {}
    override fun onIceDisconnected() {}
    override fun onTrackList(tracks: Array<String>) {}
    override fun onBitrateMeasurement(streamId: String, targetBitrate: Int, videoBitrate: Int, audioBitrate: Int) {}

    // what the signalling server tells the connection, handed to the stream's client
    override fun onPlayStarted(streamId: String) = client!!.onPlayStarted(streamId)
    override fun onPlayFinished(streamId: String) = client!!.onPlayFinished(streamId)
    override fun noStreamExistsToPlay(streamId: String) = client!!.noStreamExistsToPlay(streamId)
    override fun onPublishStarted(streamId: String) {}
    override fun onPublishFinished(streamId: String) {}
    override fun onRemoteIceCandidate(streamId: String, candidate: IceCandidate) {}
    override fun onTakeConfiguration(streamId: String, sdp: SessionDescription) {}
    override fun onStartStreaming(streamId: String) {}
    override fun onJoinedTheRoom(streamId: String, streams: Array<String>) {}
    override fun onStreamJoined(streamId: String) {}
    override fun onStreamLeaved(streamId: String) {}
}
