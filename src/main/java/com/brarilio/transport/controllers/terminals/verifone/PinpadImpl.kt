/*
 * Carries pinpad traffic over a plain TCP socket to port 2000 at the given IP. connect must
 * succeed before read or write, because the socket and streams are assigned only after the
 * connection opens. A failed connect prints the error, returns false and leaves them unset, so
 * read or write would then throw. close catches any error, including one from a socket that never
 * connected.
 */
package com.brarilio.transport.controllers.terminals.verifone

import communication.IPinpad

import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket

class PinpadImpl(override val merchant: Short, val ip: String) : IPinpad, Closeable {
    private lateinit var socket: Socket
    private lateinit var input: InputStream
    private lateinit var output: OutputStream

    override fun connect(timeout: Int): Boolean {
        try {
            val socket = Socket()
            socket.connect(InetSocketAddress(ip, PORT), timeout)
            this.socket = socket
            input = socket.getInputStream()
            output = this.socket.getOutputStream()
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
        return true
    }

    @Throws(IOException::class)
    override fun read(size: Int, timeout: Int): ByteArray {
        val arr = ByteArray(size)
        // The timeout is set on every read call, so a silent pinpad raises SocketTimeoutException
        // out of this method instead of blocking.
        socket.soTimeout = timeout
        // Reads until the frame's ETX and the CRC byte after it, or size bytes, have arrived, or the
        // stream ends; bytes not received stay zero.
        var count = 0
        while (count < size) {
            val read = input.read(arr, count, size - count)
            if (read < 0) break
            count += read
            if (arr.indexOf(0x03.toByte()) in 0 until count - 1) break
        }
        return arr
    }

    @Throws(IOException::class)
    override fun write(byteArray: ByteArray) = output.write(byteArray)

    override fun close() {
        try {
            socket.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        const val PORT = 2000

        fun buildToTest(ip: String): PinpadImpl = PinpadImpl(0, ip)
    }
}
