/*
 * Owns one UDP socket bound to port 3289 with broadcast on and a 3000 ms receive timeout. operate
 * hands this sender to a block and then closes the socket, so each instance serves one sequence.
 */
package com.brarilio.transport.controllers.printerConfigurator.epson

import android.util.Log
import com.brarilio.helpers.HostSettings
import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketException
import java.net.UnknownHostException

class EpsonDataSender @Throws(SocketException::class, UnknownHostException::class) constructor() {
    private val port = 3289
    /**
     * The socket is created unbound so reuseAddress can be set before bind, since the option only
     * affects a later bind.
     */
    private val socket = DatagramSocket(null).apply {
        soTimeout = 3000
        reuseAddress = true
        bind(InetSocketAddress(this@EpsonDataSender.port))
        broadcast = true
    }
    /**
     * Public and mutable; sendCommand reads it on every send.
     */
    var address: InetAddress = InetAddress.getByName(HostSettings.broadcast("255.255.255.255"))

    /** Runs the commands and closes the socket afterwards. */
    fun operate(commands: (EpsonDataSender) -> Unit) {
        return socket.use { commands(this) }
    }

    fun sendCommand(epsonCommandBuilder: EpsonCommandBuilder) {
        val data = epsonCommandBuilder.build()
        socket.send(
            DatagramPacket(data, data.size, address, port)
        )

        // Each signed byte prints as two hex digits, so -16 appears as f0.
        Log.i("EPSON_CONF", "SENT ${data.joinToString(":") { String.format("%1\$02x", it) }}")

        // The reply buffer matches the sent frame's size, so a longer datagram is cut to that
        // length. With no reply, receive throws SocketTimeoutException after 3000 ms.
        val response = ByteArray(data.size)
        socket.receive(
            DatagramPacket(response, response.size)
        )

        Log.i("EPSON_CONF", "RECV ${response.joinToString(":") { String.format("%1\$02x", it) }}")
    }
}
