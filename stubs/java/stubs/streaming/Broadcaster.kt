// Stand-in for the broadcaster's camera and the streaming server that a live class is published to
// (RTMP in, HLS out): neither a camera nor that server can be had here. It only keeps, in this
// process, which streams are being published, so that the app's code runs.
package stubs.streaming

import java.util.Collections

/** The streaming server: the ids of the streams being published now. */
object StreamingServer {
    val live: MutableSet<String> = Collections.synchronizedSet(LinkedHashSet())
}

/** The camera with its publisher: publishes to rtmp://host/app/<stream id>. */
class Broadcaster {
    private var streamId: String? = null

    val isBroadcasting: Boolean get() = streamId != null

    fun startBroadcasting(url: String): Boolean {
        streamId = url.substringAfterLast('/').takeIf { it.isNotEmpty() } ?: return false
        StreamingServer.live += streamId!!
        return true
    }

    fun stopBroadcasting() {
        streamId?.let { StreamingServer.live -= it }
        streamId = null
    }
}
