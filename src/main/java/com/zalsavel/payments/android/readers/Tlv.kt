package com.zalsavel.payments.android.readers

import java.io.IOException
import java.nio.charset.Charset

/**
 * Reads BER-TLV tags one after another; null after the last one.
 */
interface TlvReader {
    @Throws(IOException::class)
    fun next(): TlvTag?
}

/**
 * One BER-TLV tag over its value bytes (not copied).
 *
 * @property tag the tag number, e.g. 2 for 9F02
 * @property classBits the three high bits of the first tag byte (class and constructed flag)
 * @property fullTag the tag bytes as written, e.g. 0x9F02
 */
class TlvTag private constructor(
    val tag: Long,
    val classBits: Int,
    val fullTag: Long,
    private val data: ByteArray,
    private val offset: Int,
    val size: Int
) : Iterable<Byte> {
    operator fun get(index: Int): Byte {
        if (index < 0 || index >= size) throw IndexOutOfBoundsException("Index $index, size $size")
        return data[offset + index]
    }

    fun value(): ByteArray = data.copyOfRange(offset, offset + size)

    fun valueAsString(charset: Charset): String = String(data, offset, size, charset)

    /**
     * The tags inside a constructed tag's value.
     */
    fun read(): TlvReader = TlvReaderImpl(data, offset, size)

    override fun iterator(): Iterator<Byte> = (0 until size).asSequence().map { data[offset + it] }.iterator()

    override fun toString() = "TlvTag(0x${fullTag.toString(16)}, $size)"

    companion object {
        fun create(tag: Long, classBits: Int, fullTag: Long, data: ByteArray, offset: Int, size: Int) =
            TlvTag(tag, classBits, fullTag, data, offset, size)
    }
}

/**
 * XOR of the bytes in [start, end): the check byte that ends a crone frame.
 */
fun ByteArray.calculateXorChecksum(start: Int = 0, end: Int = size): Byte {
    var checksum = 0
    for (i in start until end) {
        checksum = checksum xor this[i].toInt()
    }
    return checksum.toByte()
}
