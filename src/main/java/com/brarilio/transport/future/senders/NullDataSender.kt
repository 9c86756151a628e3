package com.brarilio.transport.future.senders

/**
 * Sender that never connects: open and reads report failure, rawRead returns 0, and sending or
 * closing does nothing.
 */
class NullDataSender : IDataSender
{
    override fun open(timeout: Int): Boolean
    {
        return false
    }

    override fun isConnected(): Boolean
    {
        return false
    }

    override fun sendData(data: ByteArray)
    {

    }

    override fun getData(array: ByteArray): Boolean
    {
        return false
    }

    override fun rawRead(array: ByteArray, offset: Int): Int
    {
        return 0
    }

    override fun close()
    {
    }
}
