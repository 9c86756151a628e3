/*
 * Indexes a shared array relative to offset: with offset 2 and size 3, get(0) reads data[2] and
 * copyOfRange() returns data[2..5).
 */
package com.zalsavel.payments.android.core

class DataChunkHolder(private val data: ByteArray, private val offset: Int = 0, override val size: Int = data.size) :
    DataChunk {

    override fun iterator() = data.drop(offset).take(size).iterator()

    override fun get(index: Int) = data[offset + index]

    override fun copyOfRange(fromIndex: Int, toIndex: Int) = data.copyOfRange(offset + fromIndex, offset + toIndex)

    override fun toString() = "0x${data.toHexString(offset, size)}"
}
