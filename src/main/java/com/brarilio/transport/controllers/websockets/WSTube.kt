/*
 * Keeps a table of named WebSocket connections and dispatches the three connection actions against
 * it, each keyed by the "id" field of the request data. A request without an id, or with an action
 * not in actions, does nothing. disconnectAll closes every stored connection and empties the
 * table.
 */
package com.brarilio.transport.controllers.websockets

import com.brarilio.transport.Transport
import org.json.simple.JSONObject
import java.net.URI

class WSTube {
    private val connections: HashMap<String, Connection> = HashMap()

    fun runAction(action: String, data: JSONObject, transport: Transport) {
        val id = data["id"]?.toString() ?: return
        when (action) {
            CONNECT -> connect(id, data, transport)
            SEND -> send(id, data)
            DISCONNECT -> disconnect(id)
        }

    }

    fun disconnectAll() {
        connections.values.forEach { it.close() }
        connections.clear()
    }

    private fun connect(id: String, data: JSONObject, transport: Transport) {
        val ip = data["ip"]?.toString()
        if (ip != null) {
            // The ip value supplies the whole scheme-and-host part, with a trailing slash
            // appended. A malformed value makes URI.create throw.
            val uri = URI.create("$ip/")
            val newConnection = Connection(uri, transport)
            newConnection.connect()
            // Reusing an id replaces the stored connection and closes the one it displaced.
            connections.put(id, newConnection)?.close()
        }
    }

    private fun send(id: String, data: JSONObject) {
        val message = data["message"]?.toString()
        if (message != null) {
            val con = connections[id]
            con?.send(message)
        }
    }

    private fun disconnect(id: String) {
        val con = connections[id]
        con?.close()
        connections.remove(id)
    }

    companion object {
        private const val CONNECT = "connectWebSocket"
        private const val SEND = "sendWebSocket"
        private const val DISCONNECT = "disconnectWebSocket"
        val actions = arrayOf(CONNECT, SEND, DISCONNECT)
    }
}
