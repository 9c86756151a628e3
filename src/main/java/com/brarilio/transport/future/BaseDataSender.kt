/*
 * Wraps one device description in a transport-specific IDataSender, chosen at construction from
 * connectionType, and forwards open, isConnected, reads, writes and close to it. The json-simple
 * constructor reserializes its input into a Gson JsonObject, so both constructors share the same
 * selection logic. getDataStrict adds a fixed-length read built on the sender's rawRead.
 */
package com.brarilio.transport.future

import android.content.Context
import android.util.Log
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.brarilio.transport.future.senders.BleDataSender
import com.brarilio.transport.future.senders.IDataSender
import com.brarilio.transport.future.senders.LanDataSender
import com.brarilio.transport.future.senders.NullDataSender
import org.json.simple.JSONObject
import java.io.IOException

open class BaseDataSender(device: JsonObject,
                          context: Context? = null,
                          options: SenderOptions = SenderOptions()) {

    constructor(device: JSONObject, context: Context? = null, options: SenderOptions = SenderOptions()) :
            this(JsonParser().parse(device.toJSONString()).asJsonObject, context, options)

    /**
     * connectionType must be present, since its string is read without a guard. "Bluetooth" needs
     * a non-null context and an id, with isSlow defaulting to false. "lan" needs ip and port, and
     * any other value gets a NullDataSender.
     */
    private val sender: IDataSender =
            if (device["connectionType"].asString == "Bluetooth") {
                val deviceId = device["id"].asString
                val isSlow = device["isSlow"]?.asBoolean ?: false
                BleDataSender(context!!, deviceId, isSlow)
            } else if (device["connectionType"].asString == "lan") {
                val ip = device["ip"].asString
                val port = device["port"].asInt
                LanDataSender(ip, port, options)
            } else {
                NullDataSender()
            }
    /**
     * Computed separately from sender, so "usb" reports USB here while the branch above gives it a
     * NullDataSender.
     */
    val connectionType = when (device["connectionType"].asString) {
        "Bluetooth" -> ConnectionType.BLE
        "lan" -> ConnectionType.LAN
        "usb" -> ConnectionType.USB
        else -> ConnectionType.NONE
    }

    fun open(timeout: Int = 2000): Boolean {
        return sender.open(timeout)
    }

    fun isConnected(): Boolean {
        return sender.isConnected()
    }

    @Throws(IOException::class)
    fun sendData(data: ByteArray) {
        sender.sendData(data)
    }

    @Throws(IOException::class)
    fun getData(array: ByteArray): Boolean {
        return sender.getData(array)
    }

    @Throws(IOException::class)
    fun getDataStrict(length: Int): ByteArray? {
        try {
            var readTotal = 0
            val read = ByteArray(length)

            // rawRead receives the fill offset, so partial reads append. Asking for 10 bytes that
            // arrive as 4 then 6 ends with readTotal 10, and a length of 0 returns an empty array
            // at once.
            while (readTotal != length) {
                val lastRead = sender.rawRead(read, readTotal)
                if (lastRead == -1) {
                    return null
                }
                readTotal += lastRead
            }
            return read

        } catch (e: Exception) {
            Log.d("DataSender", "Cannot read $length: ${e.message ?: e}")
            e.printStackTrace()
        }

        return null
    }

    fun close() = sender.close()

    enum class ConnectionType {
        BLE,
        LAN,
        USB,
        NONE
    }
}
