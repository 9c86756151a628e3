/*
 * Stateless protected helpers that subclasses use to turn numbers and text into byte arrays and to
 * read numbers back. Lengths come out big-endian, while the other number converters write and read
 * little-endian, so each field needs the matching helper.
 */
package com.brarilio.transport.controllers.fiscal.unisystem.helping

import java.io.ByteArrayOutputStream
import java.nio.ByteBuffer
import java.nio.charset.Charset

open class UnisystemByteArrayFuncs {
    /**
     * Calculate byte array length.
     */
    protected fun calculateSize(cmdSize: Int, dataSize: Int?): ByteArray {
        // Big-endian: cmdSize 3 with a null dataSize gives 00 00 00 03.
        return ByteBuffer.allocate(4).putInt(cmdSize + (dataSize ?: 0)).array()
    }

    protected fun convertToByte(request: Int): List<Byte> {
        // Little-endian: 1 becomes 01 00 00 00.
        val bytes = ByteBuffer.allocate(4).putInt(request).array()
        return bytes.toList().reversed()
    }

    protected fun convertToByte(request: Short): ByteArray {
        val bytes = ByteBuffer.allocate(2).putShort(request).array()
        // Little-endian: 0x0102 becomes 02 01.
        return bytes.reversedArray()
    }

    protected fun numberToByteArray(number: Number, byteSize: Int): ByteArray {
        val bytes = ByteBuffer.allocate(10).putLong(number.toLong()).array()
        // Keeps the low byteSize bytes of the big-endian long, from index 8 minus byteSize up to
        // 8, and then reverses them, so 300 with byteSize 2 gives 2C 01.
        return bytes.copyOfRange(10 - byteSize - 2, 8).reversedArray()
    }

    protected fun cp1251(text: String): ByteArray {
        return Charset.forName("Cp1251").encode(text).array()
    }

    protected fun ljust(messageArray: ByteArray, bufferSize: Int): ByteArray {
        val buffer = ByteArrayOutputStream(bufferSize)
        // Truncate to 48 bytes, otherwise pad with zeros up to bufferSize.
        if (messageArray.size >= 48) {
            buffer.write(messageArray.copyOfRange(0, 48))
        } else {
            buffer.write(messageArray)
            // A 5-byte message with bufferSize 48 gets 43 zero bytes after it.
            buffer.write(ByteArray(bufferSize - messageArray.size))
        }
        return buffer.toByteArray()

    }

    /**
     * Take two bytes and return them signed number.
     */
    protected fun twoByteToInt(array: Collection<Byte>): Int {
        return twoByteToInt(array.toByteArray())
    }

    protected fun twoByteToInt(array: ByteArray): Int {
        // Reversing lets the bytes be read as a little-endian signed short: 2C 01 gives 300 and FF
        // FF gives -1.
        return ByteBuffer.wrap(array.reversedArray()).short.toInt()
    }
}
