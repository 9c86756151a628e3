/*
 * A TCP client sender. Each open builds a new Socket, applies the read timeout and the socket
 * flags from SenderOptions, then connects with the given timeout. Once connected, the streams are
 * used for whole-array writes, full reads through safeRead and single raw reads.
 */
package com.brarilio.transport.future.senders

import com.brarilio.transport.future.SenderOptions
import com.brarilio.transport.future.logSelf
import com.brarilio.transport.future.safeRead
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket

class LanDataSender(val ip: String, val port: Int, private val options: SenderOptions = SenderOptions()) : IDataSender
{
    private lateinit var socket: Socket
    private lateinit var input: InputStream
    private lateinit var output: OutputStream

    override fun open(timeout: Int): Boolean
    {
        socket = Socket()
        // Reads block for at most readTimeout milliseconds and then throw SocketTimeoutException,
        // while 0 means they wait without limit.
        socket.soTimeout = options.readTimeout
        socket.tcpNoDelay = options.isTcpNoDelay
        // Keep-alive is on exactly when no-delay is off.
        socket.keepAlive = !options.isTcpNoDelay
        try
        {
            socket.connect(InetSocketAddress(ip, port), timeout)
            input = socket.getInputStream()
            output = socket.getOutputStream()
        }
        catch (ioe: IOException)
        {
            ioe.logSelf(TAG, "Cannot connect")
        }
        // If connect failed, this is false and the streams stay unassigned.
        return socket.isConnected
    }

    override fun isConnected(): Boolean
    {
        // Socket.isConnected stays true after close, so isClosed is checked as well.
        return !socket.isClosed && socket.isConnected
    }

    @Throws(IOException::class)
    override fun sendData(data: ByteArray)
    {
        output.write(data)
    }

    override fun getData(array: ByteArray): Boolean
    {
        return input.safeRead(array)
    }

    @Throws(IOException::class)
    override fun rawRead(array: ByteArray, offset: Int): Int
    {
        return input.read(array, offset, array.size - offset)
    }

    override fun close()
    {
        try
        {
            socket.close()
        }
        catch (ioe: IOException)
        {
            ioe.logSelf(TAG, "Cannot close")
        }
    }

    companion object
    {
        private const val TAG = "LDS"
    }
}
