/*
 * Bridges a Java-WebSocket client to the Transport by turning each lifecycle callback into a small
 * JSONObject and passing it to transport.answer through answerToPlatform. The "event" key names
 * the callback. Message text or error details go in extra keys, so the platform side sees one
 * uniform event stream per connection.
 */
package com.brarilio.transport.controllers.websockets

import android.util.Log
import com.brarilio.transport.Transport
import org.java_websocket.client.WebSocketClient
import org.java_websocket.handshake.ServerHandshake
import org.json.simple.JSONObject
import java.net.URI

class Connection(serverUri: URI, var transport: Transport) : WebSocketClient(serverUri) {

    override fun onOpen(handshakedata: ServerHandshake?) {
        Log.d(TAG, "Connected $uri")
        answerToPlatform(EVENT_NAME to EVENT_OPEN)
    }

    override fun onClose(code: Int, reason: String?, remote: Boolean) {
        Log.d(TAG, "Closed $remote $code $reason")
        answerToPlatform(EVENT_NAME to EVENT_CLOSE)
    }

    override fun onMessage(message: String?) {
        Log.d(TAG, "Received message from $uri")
        answerToPlatform(
                EVENT_NAME to EVENT_MESSAGE,
                DATA_MESSAGE to message.orEmpty()
        )
    }

    /**
     * A null exception is reported as a plain close event, not an error. Otherwise the text falls
     * back to toString when message is null, and error_code is always sent as 0.
     */
    override fun onError(exception: Exception?) {
        if (exception == null) {
            Log.d(TAG, "Closed without error")
            answerToPlatform(EVENT_NAME to EVENT_CLOSE)
        } else {
            val msg = exception.message ?: exception.toString()
            Log.e(TAG, "Closed $msg")
            answerToPlatform(
                    EVENT_NAME to EVENT_ERROR,
                    DATA_ERROR_CODE to 0,
                    DATA_ERROR_TEXT to msg
            )
        }
    }

    /**
     * The pairs become the JSONObject fields. A repeated key keeps its last value, as mapOf does.
     */
    private fun answerToPlatform(vararg map: Pair<String, Any>) {
        transport.answer(JSONObject(mapOf(*map)), true)
    }

    companion object {
        private const val TAG = "WS_CON"
        private const val EVENT_NAME = "event"
        private const val EVENT_MESSAGE = "onMessage"
        private const val EVENT_OPEN = "onOpen"
        private const val EVENT_CLOSE = "onClose"
        private const val EVENT_ERROR = "onError"
        private const val DATA_MESSAGE = "message"
        private const val DATA_ERROR_TEXT = "error_text"
        private const val DATA_ERROR_CODE = "error_code"
    }
}
