/*
 * Keeps named TCP client connections in a process-wide map and serves three string actions that
 * open, use and close them, answering each request through the given Transport with a JSON object.
 * runWithAction is the entry point: it reads deviceId from the request and dispatches to connect,
 * sendMessage or disconnect. sendMessage writes the message, then reads fixed-size chunks,
 * trimming each with getUseful, until a chunk holds a zero byte, and answers with the collected
 * bytes as UTF-8 text. A missing, disconnected or failing connection is removed and answered with
 * error code 101.
 */
package com.brarilio.transport.controllers.tcp

import android.util.Log
import com.brarilio.transport.Transport
import com.brarilio.transport.future.BaseDataSender
import com.brarilio.transport.future.SenderOptions
import com.brarilio.transport.future.toByteArray
import org.json.simple.JSONObject
import java.io.IOException

object TcpTube {

    /**
     * Action names matched in runWithAction; the public actions array lists the same three.
     */
    private const val CONNECT = "createTCPConnect"
    private const val DISCONNECT = "closeTCPConnect"
    private const val SEND_MESSAGE = "sendTCPMessage"

    private const val READ_TIMEOUT = 2000
    private const val MESSAGE_SIZE = 1024
    /**
     * Fill value for each read buffer, so positions the read leaves untouched can be told apart
     * from received data.
     */
    private const val BUFFER_BYTE: Byte = (0xFF).toByte()

    val actions = arrayOf(CONNECT, SEND_MESSAGE, DISCONNECT)

    private const val TCP_TUBE_ERROR_CONNECTION_DOES_NOT_EXIST = 101

    /**
     * Keyed by deviceId; connect replaces an entry and disconnect removes it.
     */
    private val connections: HashMap<String, BaseDataSender> = HashMap()

    /**
     * Closes any sender already stored under this id before replacing it, and returns the result
     * of open(); the new sender stays in the map even when open() does not succeed.
     */
    private fun connect(connectionId: String, host: String, port: Int): Boolean? {
        connections[connectionId]?.close()

        val connectionParams = mapOf(
                "ip" to host,
                "port" to port,
                "connectionType" to "lan"
        )

        val senderOptions = SenderOptions(
                READ_TIMEOUT,
                false
        )

        connections[connectionId] = BaseDataSender(JSONObject(connectionParams), null, senderOptions)
        val result = connections[connectionId]?.open()

        Log.d("TcpTube connect", "Client connecting $connectionId. Result: $result")

        return result
    }

    private fun disconnect(connectionId: String) {
        connections[connectionId]?.close()
        connections.remove(connectionId)

        Log.d("TcpTube disconnect", "Client disconnected $connectionId")
    }

    // Strips the BUFFER_BYTE padding and cuts the data at the first zero byte
    private fun getUseful(buffer: ByteArray): List<Byte> {
        // start -1 and end 0 mean no non-padding byte was found. Example: [FF, 41, 42, 00, 43, FF]
        // gives start 1 and end 5, then the zero at index 2 cuts the result to [41, 42].
        var start = -1
        var end = 0
        for (i in buffer.indices) {
            if (buffer[i] != BUFFER_BYTE) {
                start = i
                break
            }
        }
        for (i in buffer.indices.reversed()) {
            if (buffer[i] != BUFFER_BYTE) {
                end = i + 1
                break
            }
        }

        if (start == -1 || end == 0) return listOf()

        val bytes = buffer.copyOfRange(start, end)

        val zeroIndex = bytes.indexOf(0.toByte())
        return if (zeroIndex >= 0) {
            bytes.toList().slice(0 until zeroIndex)
        } else {
            bytes.toList()
        }
    }

    /**
     * A zero byte in a raw chunk marks the end of the response; padding is 0xFF, so only received
     * data can match.
     */
    private fun hasReadyState(array: ByteArray): Boolean {
        return array.indexOf(0.toByte()) != -1
    }

    @Throws(IOException::class)
    private fun sendMessage(connectionId: String, message: String, transport: Transport) {

        // Built once and reused for the not-connected, IOException and empty-response paths.
        val apiError = JSONObject().apply {
            this["error"] = JSONObject(mapOf(
                    "code" to TCP_TUBE_ERROR_CONNECTION_DOES_NOT_EXIST,
                    "message" to "Connection does not exist"
            ))
        }

        Log.d("TcpTube sendMessage", message)

        val instance = connections[connectionId]

        // A stale or closed entry is removed before answering, so a later send must reconnect
        // first.
        if (instance == null || !instance.isConnected()) {
            disconnect(connectionId)
            transport.answer(apiError, false)
            return
        }

        var useful: MutableList<Byte> = mutableListOf()

        try {
            val byteArray = message.toByteArray()
            instance.sendData(byteArray)

            Log.d("TcpTube sendMessage", "data sent $message")

            // read until a zero byte arrives or the attempts run out
            var attempts = 3600

            do {
                val data = ByteArray(MESSAGE_SIZE)

                // Prefill so getUseful can strip whatever the read did not overwrite.
                for(i in 0 until MESSAGE_SIZE) {
                    data[i] = BUFFER_BYTE
                }

                instance.getData(data)
                useful.addAll(getUseful(data))
                attempts--
            } while (!hasReadyState(data) && attempts > 0)

            Log.d("TcpTube sendMessage", "got data" + String(useful.toByteArray(), Charsets.UTF_8))

        } catch (e: IOException) {
            Log.d("TcpTube sendMessage", "IOException " + e.message)

            disconnect(connectionId)
            transport.answer(apiError, false)
            return
        }

        // An empty response is treated like a lost connection: the entry is removed and the error
        // is sent.
        if (useful.isNotEmpty()) {
            val response = JSONObject().apply { this["response"] = String(useful.toByteArray(), Charsets.UTF_8)}
            transport.answer(response, false)
        } else {
            disconnect(connectionId)
            transport.answer(apiError, false)
        }
    }

    @Throws(IOException::class)
    fun runWithAction(action: String, transport: Transport, data: JSONObject?) {
        if (data == null) return
        // Every action needs deviceId as a String; when data is null nothing is answered.
        val connectionId = data["deviceId"] as String

        val success = JSONObject().apply { this["success"] = true }

        // An action outside the three names falls through with no answer.
        when(action) {
            CONNECT -> {
                val host = data["host"] as String
                val port = (data["port"] as Number).toInt()
                // A false result turns the answer into success false with error true.
                val res = connect(connectionId, host, port)!!

                if (!res) {
                    success["success"] = false
                    success["error"] = true
                }

                transport.answer(success, false)
            }
            DISCONNECT -> {
                disconnect(connectionId)
                transport.answer(success, false)
            }
            SEND_MESSAGE -> {
                sendMessage(connectionId, data["message"] as String, transport)
            }
        }
    }
}
