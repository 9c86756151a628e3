/*
 * A read-only indexed view of a byte range; wrap builds a DataChunkHolder over the given array,
 * offset and size without copying the array.
 */
package com.zalsavel.payments.android.core

import androidx.annotation.Keep

@Keep
interface DataChunk {
    operator fun iterator(): Iterator<Byte>

    operator fun get(index: Int): Byte

    fun copyOfRange(fromIndex: Int = 0, toIndex: Int = size): ByteArray

    override fun toString(): String

    val size: Int

    companion object {
        fun wrap(data: ByteArray, offset: Int = 0, size: Int = data.size): DataChunk {
            return DataChunkHolder(data, offset, size)
        }
    }
}
