/*
 * Sends and receives bytes over a Bluetooth socket obtained from BluetoothConnectionManager. open
 * must succeed before any other call, because the socket and stream fields are lateinit and are
 * only set there. Writes are cut into chunks of maxSendChunk bytes, and in slow mode a pause runs
 * before each chunk. Reads go either through safeRead to fill a whole array or through a single
 * raw read.
 */
package com.brarilio.transport.future.senders

import android.bluetooth.BluetoothSocket
import android.content.Context
import android.os.Build
import com.brarilio.transport.future.BluetoothConnectionManager
import com.brarilio.transport.future.logSelf
import com.brarilio.transport.future.safeRead
import com.brarilio.transport.future.sleep
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

class BleDataSender(val context: Context, val mac: String, val isSlow: Boolean = false) : IDataSender
{
    private var maxSendChunk = 1024
    private lateinit var socket: BluetoothSocket
    private lateinit var input: InputStream
    private lateinit var output: OutputStream

    override fun open(timeout: Int): Boolean
    {
        try
        {
            // A null socket makes open return false before any stream is touched.
            socket = BluetoothConnectionManager.requestBluetoothSocket(context, mac) ?: return false
            input = socket.inputStream
            output = socket.outputStream
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                // The chunk size becomes the larger of 1024 and the socket's maximum packet size:
                // 990 keeps 1024, while 2048 raises it to 2048.
                maxSendChunk = maxSendChunk.coerceAtLeast(socket.maxTransmitPacketSize)
            }
            return socket.isConnected
        }
        catch (ioe: IOException)
        {
            // An IOException is logged and open reports false.
            ioe.logSelf(TAG, "Cannot create socket")
        }
        return false
    }

    override fun isConnected(): Boolean
    {
        return socket.isConnected
    }

    @Throws(IOException::class)
    override fun sendData(data: ByteArray)
    {
        // Index ranges are grouped, so 2500 bytes with a 1024 limit give chunks of 1024, 1024 and
        // 452. Empty data gives no chunks, and nothing is written.
        val chunks = data.indices.chunked(maxSendChunk)
        if (isSlow)
        {
            for (chunk in chunks)
            {
                // The pause also runs before the first chunk, so the total delay grows with the
                // number of chunks.
                sleep(200)
                output.write(data.sliceArray(chunk))
            }
        }
        else
        {
            for (chunk in chunks)
            {
                output.write(data.sliceArray(chunk))
            }
        }
    }

    override fun getData(array: ByteArray): Boolean
    {
        return input.safeRead(array)
    }

    @Throws(IOException::class)
    override fun rawRead(array: ByteArray, offset: Int): Int
    {
        // Fills from offset to the end of the array and returns the count read, or -1 at the end
        // of the stream.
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
            ioe.logSelf(TAG, "Cannot close ble socket")
        }
    }

    companion object
    {
        private const val TAG = "BleDS"
    }
}
