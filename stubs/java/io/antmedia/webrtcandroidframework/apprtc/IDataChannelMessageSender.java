// Stand-in for Ant Media's WebRTC Android framework, 1.x API (see ../WebSocketHandler.kt).
package io.antmedia.webrtcandroidframework.apprtc;

import org.webrtc.DataChannel;

public interface IDataChannelMessageSender {
    void sendMessageViaDataChannel(DataChannel.Buffer buffer);
}
