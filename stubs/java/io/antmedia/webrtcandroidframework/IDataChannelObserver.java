// Stand-in for Ant Media's WebRTC Android framework, 1.x API (see WebSocketHandler.kt): data-channel messages.
package io.antmedia.webrtcandroidframework;

import org.webrtc.DataChannel;

public interface IDataChannelObserver {
    void onStateChange(DataChannel.State state, String dataChannelLabel);
    void onBufferedAmountChange(long previousAmount, String dataChannelLabel);
    void onMessageSent(DataChannel.Buffer buffer, boolean successful);
    void onMessage(DataChannel.Buffer buffer, String dataChannelLabel);
}
