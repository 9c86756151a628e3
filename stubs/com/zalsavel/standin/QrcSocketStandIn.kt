// Stand-in for the QR-code payment service's session socket (not to be had): answers SUBSCRIBE,
// pushes STATE_CHANGE statuses of a session to its subscribers, and can ping or drop them.
package com.zalsavel.standin

import java.net.InetSocketAddress
import java.util.concurrent.ConcurrentHashMap
import org.java_websocket.WebSocket
import org.java_websocket.handshake.ClientHandshake
import org.java_websocket.server.WebSocketServer
import org.json.JSONObject

class QrcSocketStandIn internal constructor(private val qrc: QrcStandIn) :
    WebSocketServer(InetSocketAddress("127.0.0.1", 0)) {

    private val subscribers = ConcurrentHashMap<String, WebSocket>()
    private val started = java.util.concurrent.CountDownLatch(1)

    val url: String
        get() {
            started.await()
            return "ws://127.0.0.1:$port/"
        }

    /** Messages the clients sent, oldest first. */
    val received = java.util.concurrent.CopyOnWriteArrayList<JSONObject>()

    override fun onOpen(conn: WebSocket, handshake: ClientHandshake) = Unit

    override fun onClose(conn: WebSocket, code: Int, reason: String?, remote: Boolean) {
        subscribers.values.remove(conn)
    }

    override fun onMessage(conn: WebSocket, message: String) {
        val json = JSONObject(message)
        received += json
        if (json.optString("action") == "SUBSCRIBE") {
            val id = json.getJSONObject("payload").getString("qrcSessionUuid")
            if (qrc.sessions.containsKey(id)) {
                subscribers[id] = conn
                conn.send(
                    JSONObject().put("status", "OK").put("respondingTo", "SUBSCRIBE")
                        .put("payload", JSONObject().put("qrcSessionUuid", id)).toString()
                )
            } else {
                conn.send(JSONObject().put("status", "ERROR").put("respondingTo", "SUBSCRIBE")
                    .put("payload", JSONObject().put("code", 404).put("message", "Unknown session")).toString())
            }
        }
    }

    override fun onError(conn: WebSocket?, ex: Exception) = Unit

    override fun onStart() = started.countDown()

    /** Sends a state change of session [id] to its subscriber. */
    fun send(id: String, status: String, payload: JSONObject = JSONObject()) {
        subscribers[id]?.send(
            JSONObject().put("status", status).put("respondingTo", "STATE_CHANGE").put("payload", payload).toString()
        )
    }

    fun ping(id: String) {
        subscribers[id]?.send(JSONObject().put("action", "PING").toString())
    }

    /** Drops the subscriber's connection, as a lost network would. */
    fun drop(id: String) {
        subscribers.remove(id)?.closeConnection(1006, "dropped")
    }
}
