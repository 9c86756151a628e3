package com.brarilio.transport.future.senders

import java.io.IOException

/**
 * This interface is used to store various ways to create data transport
 */
interface IDataSender
{
    fun open(timeout: Int): Boolean
    fun isConnected(): Boolean
    @Throws(IOException::class)
    fun sendData(data: ByteArray)
    fun getData(array: ByteArray): Boolean
    // Implementations fill array from offset to its end and return the stream's count, -1 at end
    // of stream.
    @Throws(IOException::class)
    fun rawRead(array: ByteArray, offset: Int = 0): Int
    fun close()
}
