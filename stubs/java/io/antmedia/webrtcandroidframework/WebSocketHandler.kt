// Stand-in for Ant Media's WebRTC Android framework (the code uses its 1.x API; the one version served, 2.17.1,
// does not fit it) and for the Ant Media streaming server, which can't be had here. A WebSocketHandler is a
// connection to the signalling server of its address, in this process: the server answers as Ant Media's would
// (joined the room with the streams published in it, publish/play started or finished, no such stream, a stream
// joined or left the room), on the Handler the connection was made with, after a network's latency, and carries
// data-channel messages between the members of a room. There is no media: a WebRTCClient's camera and microphone are only on or off.
package io.antmedia.webrtcandroidframework

import android.os.Handler
import org.webrtc.DataChannel
import java.nio.ByteBuffer
import stubs.streaming.StreamingServer

class WebSocketHandler(private val events: AntMediaSignallingEvents, private val handler: Handler) {
    private var server: SignallingServer? = null

    /**
     * This connect never fails in this stub, since any url gives a server, whereas a real socket
     * can fail to connect.
     */
    fun connect(url: String) {
        server = SignallingServer.at(url)
    }

    fun joinToConferenceRoom(room: String, streamId: String?) {
        server?.join(this, room, streamId)
    }

    fun leaveFromTheConferenceRoom(room: String) {
        server?.leave(this, room)
    }

    fun disconnect(wait: Boolean) {
        val closed = server ?: return
        server = null
        closed.close(this)
        send { onDisconnected() }
    }

    internal fun start(client: WebRTCClient) = server?.start(client)

    internal fun stop(client: WebRTCClient) = server?.stop(client)

    internal fun relay(client: WebRTCClient, data: ByteArray) = server?.relay(client, data) ?: false

    /** A message from the server to this connection, read on the connection's handler. */
    internal fun send(message: AntMediaSignallingEvents.() -> Unit) = post { events.message() }

    internal fun post(task: () -> Unit) {
        handler.postDelayed(task, LATENCY_MS)
    }

    private companion object {
        const val LATENCY_MS = 50L
    }
}

/** The signalling server: rooms of members (a connection and its stream id), the streams published and their players. */
class SignallingServer internal constructor() {
    private class Member(val connection: WebSocketHandler, val room: String, val streamId: String)

    private val members = ArrayList<Member>()
    private val publishers = LinkedHashMap<String, WebRTCClient>()
    private val players = ArrayList<WebRTCClient>()
    private var lastId = 0

    @Synchronized
    internal fun join(connection: WebSocketHandler, room: String, streamId: String?) {
        val id = streamId ?: "stream${++lastId}"
        val streams = members.filter { it.room == room && it.streamId in publishers }.map { it.streamId }
        members.add(Member(connection, room, id))
        connection.send { onJoinedTheRoom(id, streams.toTypedArray()) }
    }

    @Synchronized
    internal fun leave(connection: WebSocketHandler, room: String) {
        members.removeAll { it.connection == connection && it.room == room }
    }

    /** Publishes or plays [client]'s stream, as its mode says. */
    @Synchronized
    internal fun start(client: WebRTCClient) {
        val id = client.streamId
        val connection = client.connection
        if (client.mode == "publish") {
            publishers[id] = client
            connection.send { onPublishStarted(id) }
            othersInRoomOf(id, connection).forEach { it.send { onStreamJoined(id) } }
        } else if (id in publishers || id in StreamingServer.live) { // as Ant Media plays a stream sent to it by RTMP
            players.add(client)
            connection.send { onPlayStarted(id) }
        } else {
            connection.send { noStreamExistsToPlay(id) }
        }
    }

    @Synchronized
    internal fun stop(client: WebRTCClient) {
        val id = client.streamId
        if (publishers[id] === client) {
            unpublish(id)
            client.connection.send { onPublishFinished(id) }
        } else if (players.remove(client)) {
            client.connection.send { onPlayFinished(id) }
        }
    }

    /** The connection is gone: its streams end, and it leaves its rooms. */
    @Synchronized
    internal fun close(connection: WebSocketHandler) {
        players.removeAll { it.connection == connection }
        publishers.filterValues { it.connection == connection }.keys.forEach { unpublish(it) }
        members.removeAll { it.connection == connection }
    }

    private fun unpublish(id: String) {
        val publisher = publishers.remove(id)!!
        players.removeAll { it.streamId == id }
        othersInRoomOf(id, publisher.connection).forEach { it.send { onStreamLeaved(id) } }
    }

    /** Hands a data-channel message from [client]'s stream to each other member of its room; false if there is none. */
    @Synchronized
    internal fun relay(client: WebRTCClient, data: ByteArray): Boolean {
        val others = othersInRoomOf(client.streamId, client.connection)
        if (publishers[client.streamId] !== client) return false
        for (other in others) {
            val receiver = (publishers.values + players).firstOrNull { it.connection == other && it.dataChannelObserver != null }
            receiver?.let { r -> other.post { r.dataChannelObserver?.onMessage(DataChannel.Buffer(ByteBuffer.wrap(data.copyOf()), false), client.streamId) } }
        }
        return true
    }

    /** The members (by their stream ids) that play [streamId], as the server's console shows them. */
    @Synchronized
    fun playersOf(streamId: String): List<String> =
        players.filter { it.streamId == streamId }.mapNotNull { p -> members.firstOrNull { it.connection == p.connection }?.streamId }

    private fun othersInRoomOf(streamId: String, connection: WebSocketHandler): List<WebSocketHandler> {
        val rooms = members.filter { it.streamId == streamId }.map { it.room }
        return members.filter { it.room in rooms && it.connection != connection }.map { it.connection }.distinct()
    }

    companion object {
        private val servers = HashMap<String, SignallingServer>()

        /** The server at [url] (one per address, for the life of the process). */
        @Synchronized
        fun at(url: String) = servers.getOrPut(url) { SignallingServer() }
    }
}
