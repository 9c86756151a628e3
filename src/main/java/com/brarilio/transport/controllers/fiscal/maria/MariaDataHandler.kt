/*
 * Sends framed commands over a BaseDataSender and reads the reply. sendAndGet writes the command,
 * and readInfo gathers 256-byte chunks until the tail shows the ready state, then strips the
 * checksum bytes. MariaRawDataProcessor then turns the bytes into a result or an error, and the
 * error is thrown. An initSender overload must run before connect or any send, because client is
 * lateinit.
 */
package com.brarilio.transport.controllers.fiscal.maria

import android.util.Log
import com.brarilio.transport.controllers.fiscal.maria.special.MariaRawDataProcessor
import com.brarilio.transport.future.BaseDataSender
import com.brarilio.transport.future.SenderOptions
import org.json.simple.JSONObject
import java.io.IOException

class MariaDataHandler {
    private lateinit var client: BaseDataSender
    private var logs: StringBuilder = StringBuilder()

    fun getExchangeLogs(): String = logs.toString()

    fun initSender(device: JSONObject) {
        client = BaseDataSender(device, null, SenderOptions(READ_TIMEOUT, true))
    }

    fun initSender(ip: String) {
        client = BaseDataSender(
            JSONObject(mapOf(
                "ip" to ip,
                "port" to COMMUNICATION_PORT,
                "connectionType" to "lan"
            )),
            null,
            SenderOptions(READ_TIMEOUT, true)
        )
    }

    fun connect(): Boolean {
        return client.open(3000)
    }

    /**
     * Clearing logs here means getExchangeLogs must be read before disconnecting.
     */
    fun disconnect() {
        logs.clear()
        client.close()
    }

    /**
     * Keeps the bytes before the first zero, or the whole chunk when it holds none.
     */
    private fun getUseful(bytes: ByteArray): List<Byte> = bytes.takeWhile { it != 0.toByte() }

    /**
     * Compares the two element by element with fold, so the sizes must match and every pair is
     * checked.
     */
    private fun List<Byte>.contentEquals(bytes: ByteArray) = size == bytes.size && withIndex().fold(true) { acc, (i, byte) -> acc && (byte == bytes[i]) }

    /**
     * Compares bytes 1 to 5 of the last eight received with STATE_READY_BYTES. Fewer than eight
     * bytes never count as ready.
     */
    private fun hasReadyState(info: List<Byte>): Boolean {
        if (info.size < 8) {
            return false
        }

        val taken = info.takeLast(8)
        return taken.slice(1 until 6).contentEquals(MariaProtocol.STATE_READY_BYTES)
    }

    // Removes the byte preceding each 0xFE marker, starting from the end so indices stay valid
    private fun removeCrcs(list: MutableList<Byte>): List<Byte> {
        (0 until list.lastIndex).filter {
            // Indices are collected on the unchanged list, so in [a, b, FE, c, FE] both b and c
            // are removed.
            list[it + 1] == 0xFE.toByte()
        }.asReversed().forEach {
            list.removeAt(it)
        }
        return list
    }

    private fun readInfo(): List<Byte> {
        val list: MutableList<Byte> = mutableListOf()
        do {
            // A fresh zeroed buffer on each pass lets getUseful cut off the unfilled tail. It also
            // ends a chunk at any zero byte inside the reply.
            val response = ByteArray(MSG_SIZE)
            client.getData(response)
            val useful = getUseful(response)
            // Nothing read: the device closed the connection or stayed silent past the read timeout.
            if (useful.isEmpty()) throw IOException("No answer from the device")
            list.addAll(useful)
        } while (!hasReadyState(list))

        // The reply is logged before its checksum bytes are removed.
        logs.append(String(list.toByteArray(), MariaProtocol.charset))
        logs.appendLine()
        return removeCrcs(list)
    }

    fun sendAndGet(cmd: String, ignore: List<String> = listOf()): String {
        Log.i(TAG, "Sending $cmd")
        logs.append(cmd)
        logs.appendLine()
        client.sendData(cmd.toByteArray(MariaProtocol.charset))
        // Takes the characters from index 1 up to CMD_LEN, just after the start byte, and adds
        // them to ignore for parsing.
        val cmdCode = cmd.substring(1 until CMD_LEN)
        val info = readInfo()
        val (result, error) = MariaRawDataProcessor.parseResultAndError(info, ignore + cmdCode)

        if (error != null) {
            throw error
        }
        return result
    }

    /**
     * Drops the result but still throws any parsed error.
     */
    fun sendAndCheck(cmd: String, ignore: List<String> = listOf()) {
        sendAndGet(cmd, ignore)
    }

    companion object {
        const val COMMUNICATION_PORT = 4545
        private const val TAG = "MARIA"
        const val READ_TIMEOUT = 6000
        const val MSG_SIZE = 256
        const val CMD_LEN = 4
    }
}
