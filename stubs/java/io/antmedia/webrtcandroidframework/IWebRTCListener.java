// Stand-in for Ant Media's WebRTC Android framework, 1.x API (not served; see WebSocketHandler.kt):
// what a stream's client tells its screen.
package io.antmedia.webrtcandroidframework;

import de.tavendo.autobahn.WebSocket;

public interface IWebRTCListener {
    void onPlayStarted();
    void onPublishStarted();
    void onPublishFinished();
    void onPlayFinished();
    void noStreamExistsToPlay();
    void onError(String description);
    void onSignalChannelClosed(WebSocket.WebSocketConnectionObserver.WebSocketCloseNotification code);
    void onDisconnected();
    void onIceConnected();
    void onIceDisconnected();
    void onTrackList(String[] tracks);
    void onBitrateMeasurement(String streamId, int targetBitrate, int videoBitrate, int audioBitrate);
}
