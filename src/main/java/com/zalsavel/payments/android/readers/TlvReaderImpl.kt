/*
 * Reads TLV records in sequence from a window of a byte array: each next() decodes a tag, then a
 * length, then hands out the value span and skips past it, returning null once the window is used
 * up. The index cursor is the only state.
 */
package com.zalsavel.payments.android.readers

import java.io.IOException

internal class TlvReaderImpl(
    private val data: ByteArray,
    private val offset: Int = 0,
    private val size: Int = data.size - offset
) : TlvReader {

    /**
     * Current reading position
     */
    private var index: Int = offset

    /**
     * Short form: a first byte below 0x80 is the length itself (0x05 → 5). Long form: 0x82 0x01
     * 0x00 reads two more bytes → 256; results above 0xFFFF throw, and a lone 0x80 gives 0.
     */
    private fun nextLength(): Int {
        var length: Long = 0
        var l = nextByte()
        if (l and 0x80L == 0L) {
            length = l
        } else {
            // Low 7 bits hold the count of following length bytes
            l = l and 0x7fL
            while (l > 0) {
                length = (length shl 8) or nextByte()
                if (length > 0xffffL) {
                    throw IOException("Length is too big");
                }
                l -= 1
            }
        }
        return length.toInt()
    }

    /**
     * Read next tag
     *
     * @return tag value, the three high bits of the first tag byte and the raw tag bytes as [Long]
     */
    private fun nextTag(): Triple<Long, Int, Long> {
        var tagValue: Long
        var b = nextByte()
        // Bits 5 to 7 of the first byte, e.g. 0x9F → 4.
        val sizeBit = (b and 0xe0L shr 5).toInt()
        var tag = b
        b = b and 0x1fL
        // All five low bits set mean the tag number continues, 7 bits per byte while the high bit
        // is set: 0x9F 0x02 → raw tag 0x9F02, value 2.
        if (b == 0x1fL) {
            tagValue = 0
            do {
                b = nextByte()
                tag = tag shl 8 or b
                tagValue = (tagValue shl 7) or (b and 0x7fL)
                if (tagValue > 0xffffffffL) {
                    throw IOException("Tag value is bigger than 4 bytes");
                }
            } while (b and 0x80L == 0x80L)
        } else {
            tagValue = b
        }
        return Triple(tagValue, sizeBit, tag)
    }

    override fun next(): TlvTag? {
        if (index >= offset + size) {
            return null
        }
        val tagInfo = nextTag()
        val length = nextLength()
        // The value must fit in what remains of the window after the tag and length bytes.
        if (length > offset + size - index) {
            throw IOException("Tag [$tagInfo] value size is bigger than buffer")
        }
        return TlvTag.create(tagInfo.first, tagInfo.second, tagInfo.third, data, index, length).also {
            index += length
        }
    }

    private fun nextByte(): Long {
        if (index >= offset + size) {
            throw IOException("Unexpected end of data");
        }
        return data[index++].toLong() and 0xffL;
    }
}
