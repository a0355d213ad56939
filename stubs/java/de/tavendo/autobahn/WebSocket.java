// Stand-in for autobahn's WebSocket (it ships only inside Ant Media's AAR, whose API does not fit the code):
// the one type that the code names, the reason a signalling channel was closed.
package de.tavendo.autobahn;

public interface WebSocket {
    interface WebSocketConnectionObserver {
        enum WebSocketCloseNotification { NORMAL, CONNECTION_LOST }
    }
}
