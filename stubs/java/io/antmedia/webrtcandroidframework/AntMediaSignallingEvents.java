// Stand-in for Ant Media's WebRTC Android framework, 1.x API (see WebSocketHandler.kt):
// what the signalling server tells a connection.
package io.antmedia.webrtcandroidframework;

import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

/**
 * SignallingServer's answers, which WebSocketHandler.send posts to the connection's Handler after
 * its 50 ms latency.
 */
public interface AntMediaSignallingEvents {
    void onPublishStarted(String streamId);
    void onRemoteIceCandidate(String streamId, IceCandidate candidate);
    void onTakeConfiguration(String streamId, SessionDescription sdp);
    void onPublishFinished(String streamId);
    void onPlayStarted(String streamId);
    void onPlayFinished(String streamId);
    void noStreamExistsToPlay(String streamId);
    void onTrackList(String[] tracks);
    void onBitrateMeasurement(String streamId, int targetBitrate, int videoBitrate, int audioBitrate);
    void onStartStreaming(String streamId);
    void onJoinedTheRoom(String streamId, String[] streams);
    void onStreamJoined(String streamId);
    void onStreamLeaved(String streamId);
    void onDisconnected();
}
