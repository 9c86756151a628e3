import communication.IPinpad
import protocol.help.BytesUtils

import java.io.InputStream
import java.io.OutputStream
import java.net.InetSocketAddress
import java.net.Socket

class Pinpad(override val merchant: Short) : IPinpad{
    lateinit var socket : Socket
    lateinit var input: InputStream
    lateinit var output: OutputStream

    override fun connect(timeout: Int): Boolean {
        try {
            val socket = Socket()
            // Host and port come from the settings pinpad.host and pinpad.port (default
            // 192.168.1.111:2000); the timeout bounds only the connect, and any failure returns
            // false instead of throwing.
            socket.connect(InetSocketAddress(System.getProperty("pinpad.host", "192.168.1.111"),
                    Integer.getInteger("pinpad.port", 2000)), timeout)
            this.socket = socket
            this.input = socket.getInputStream()
            this.output = this.socket.getOutputStream()
            return true
        } catch (e: Exception) {
            e.printStackTrace()
            return false
        }
    }

    override fun read(size: Int,timeout:Int): ByteArray {
        // Stays set on the socket for later reads until changed.
        socket.soTimeout=timeout
        var buffer = ByteArray(size)
        // Reads until the frame's ETX and the CRC byte after it, or size bytes, have arrived, or the
        // stream ends; bytes not received stay zero.
        var count = 0
        while (count < size) {
            val read = input.read(buffer, count, size - count)
            if (read < 0) break
            count += read
            if (buffer.indexOf(BytesUtils.ETX) in 0 until count - 1) break
        }
        return buffer
    }

    override fun write(byteArray: ByteArray) {
        return output.write(byteArray)
    }

    override fun close() {
        try {
            socket.close()
        } catch (e: Exception) { e.printStackTrace() }
    }
}
