/*
 * Runs one client's side of a conference over a single signalling socket, opened in the
 * constructor. joinTheConference asks to join; the server's onJoinedTheRoom reply starts the
 * publisher under the returned stream id and a player for every stream already in the room, and
 * later onStreamJoined and onStreamLeaved add or drop players. Publish, play, ICE and SDP events
 * are routed by stream id through peer to the matching client, and leaveFromConference stops the
 * clients, leaves and disconnects. toggleAudio and toggleVideo need the publisher, which exists
 * only after onJoinedTheRoom.
 */
package com.valvirix.sactin.Conference;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;
import org.webrtc.SurfaceViewRenderer;

import java.util.HashMap;

import io.antmedia.webrtcandroidframework.AntMediaSignallingEvents;
import io.antmedia.webrtcandroidframework.IWebRTCListener;
import io.antmedia.webrtcandroidframework.WebRTCClient;
import io.antmedia.webrtcandroidframework.WebSocketHandler;

/**
 * A conference room in which everyone publishes their camera and plays everyone else's stream: the publisher
 * is shown in the publisher's renderer, the others in the players' grid.
 */
public class MyConferenceManager implements AntMediaSignallingEvents {
    public static final int TYPE_CONFERENCE = 1;

    private final Context context;
    private final IWebRTCListener webRTCListener;
    private final Intent intent;
    private final String serverUrl;
    private final String roomName;
    private final SurfaceViewRenderer publishViewRenderer;
    private final PlayersAdapter playersAdapter;
    /**
     * Replaced by the id the server gives in onJoinedTheRoom; peer compares incoming ids against
     * it to find the publisher.
     */
    private String streamId;
    private boolean openFrontCamera = false;
    private boolean joined = false;
    private WebRTCClient publisher;
    /**
     * Playing clients keyed by stream id, the same ids the adapter uses for its tiles.
     */
    private final HashMap<String, WebRTCClient> players = new HashMap<>();
    private final WebSocketHandler wsHandler;

    public MyConferenceManager(Context context, IWebRTCListener webRTCListener, Intent intent, String serverUrl,
                               String roomName, SurfaceViewRenderer publishViewRenderer, PlayersAdapter playersAdapter,
                               String streamId, int type) {
        this.context = context;
        this.webRTCListener = webRTCListener;
        this.intent = intent;
        this.serverUrl = serverUrl;
        this.roomName = roomName;
        this.publishViewRenderer = publishViewRenderer;
        this.playersAdapter = playersAdapter;
        this.streamId = streamId;
        // The socket connects as soon as the manager is built, before any join is asked for.
        wsHandler = new WebSocketHandler(this, new Handler(Looper.getMainLooper()));
        wsHandler.connect(serverUrl);
    }

    public boolean getOpenFrontCamera() {
        return openFrontCamera;
    }

    public void setOpenFrontCamera(boolean openFrontCamera) {
        this.openFrontCamera = openFrontCamera;
    }

    public boolean isJoined() {
        return joined;
    }

    public WebRTCClient getPublisher() {
        return publisher;
    }

    public void joinTheConference() {
        wsHandler.joinToConferenceRoom(roomName, streamId);
    }

    public void leaveFromConference() {
        // The publisher is null if the room was never joined, hence the check.
        if (publisher != null) publisher.stopStream();
        for (WebRTCClient player : players.values()) player.stopStream();
        wsHandler.leaveFromTheConferenceRoom(roomName);
        wsHandler.disconnect(true);
        joined = false;
    }

    public boolean toggleAudio() {
        // Flips the publisher's microphone and returns the resulting state, true when audio is on.
        if (publisher.isAudioOn()) publisher.disableAudio();
        else publisher.enableAudio();
        return publisher.isAudioOn();
    }

    public boolean toggleVideo() {
        if (publisher.isVideoOn()) publisher.disableVideo();
        else publisher.enableVideo();
        return publisher.isVideoOn();
    }

    /**
     * All clients share the one socket handler, and each takes the front-camera choice as it
     * stands at creation; a player gets no renderer when there is no adapter.
     */
    private WebRTCClient createPeer(String id, String mode, SurfaceViewRenderer renderer) {
        WebRTCClient client = new WebRTCClient(webRTCListener, context);
        client.setWsHandler(wsHandler);
        client.setOpenFrontCamera(openFrontCamera);
        client.setVideoRenderers(null, renderer);
        client.init(serverUrl, id, mode, "", intent);
        return client;
    }

    private void play(String id) {
        // the player shows the stream in its tile of the grid
        WebRTCClient player = createPeer(id, "play", playersAdapter != null ? playersAdapter.addPlayer(id) : null);
        // One client per id: a repeated id overwrites the map entry.
        players.put(id, player);
        player.startStream();
    }

    @Override
    public void onJoinedTheRoom(String streamId, String[] streams) {
        this.streamId = streamId;
        publisher = createPeer(streamId, "publish", publishViewRenderer);
        publisher.startStream();
        // With a null list only the publisher starts.
        if (streams != null) for (String id : streams) play(id);
        // joined turns true only after the publisher and players are started.
        joined = true;
    }

    @Override
    public void onStreamJoined(String streamId) {
        play(streamId);
    }

    @Override
    public void onStreamLeaved(String streamId) {
        // An id with no player is skipped here, and removePlayer ignores ids with no tile.
        WebRTCClient player = players.remove(streamId);
        if (player != null) player.stopStream();
        if (playersAdapter != null) playersAdapter.removePlayer(streamId);
    }

    @Override
    public void onPublishStarted(String streamId) {
        // Events for ids neither published nor played here are dropped.
        if (peer(streamId) != null) peer(streamId).onPublishStarted(streamId);
    }

    @Override
    public void onPublishFinished(String streamId) {
        if (peer(streamId) != null) peer(streamId).onPublishFinished(streamId);
    }

    @Override
    public void onPlayStarted(String streamId) {
        if (peer(streamId) != null) peer(streamId).onPlayStarted(streamId);
    }

    @Override
    public void onPlayFinished(String streamId) {
        if (peer(streamId) != null) peer(streamId).onPlayFinished(streamId);
    }

    @Override
    public void noStreamExistsToPlay(String streamId) {
        if (peer(streamId) != null) peer(streamId).noStreamExistsToPlay(streamId);
    }

    private WebRTCClient peer(String id) {
        // The own stream id gives the publisher, any other id a lookup in players, null when
        // absent.
        return id.equals(streamId) ? publisher : players.get(id);
    }

    @Override
    public void onStartStreaming(String streamId) {
        if (peer(streamId) != null) peer(streamId).onStartStreaming(streamId);
    }

    @Override
    public void onRemoteIceCandidate(String streamId, IceCandidate candidate) {
        if (peer(streamId) != null) peer(streamId).onRemoteIceCandidate(streamId, candidate);
    }

    @Override
    public void onTakeConfiguration(String streamId, SessionDescription sdp) {
        if (peer(streamId) != null) peer(streamId).onTakeConfiguration(streamId, sdp);
    }

    /**
     * Track lists and bitrate reports are not used.
     */
    @Override
    public void onTrackList(String[] tracks) {
    }

    @Override
    public void onBitrateMeasurement(String streamId, int targetBitrate, int videoBitrate, int audioBitrate) {
    }

    @Override
    public void onDisconnected() {
        webRTCListener.onDisconnected();
    }
}
