/*
 * Wraps payloads as STX, data, ETX and an XOR checksum, and trims received bytes down to one such
 * frame.
 */
package protocol.help

import kotlin.experimental.xor

object BytesUtils {

    const val STX = 0x02.toByte()
    const val ETX = 0x03.toByte()

    /**
     * XORs bytes 1 through size-2, skipping STX and the checksum slot, and needs at least two
     * bytes; e.g. STX, 0x41, ETX, 0 gives 0x41 xor 0x03 = 0x42.
     */
    fun calcCRC(data: ByteArray): Byte {
        var crc = data[1]
        for (i in 2 until data.size - 1) {
            crc = crc xor data[i]
        }
        return crc
    }

    fun buildFrame(data: ByteArray): ByteArray {
        val result = ByteArray(data.size + 3)
        result[0] = STX
        System.arraycopy(data, 0, result, 1, data.size)
        result[result.size - 2] = ETX
        val crc = calcCRC(result)
        result[result.lastIndex] = crc
        return result
    }

    /**
     * Keeps the bytes through the first ETX plus the one checksum byte after it; returns empty if
     * ETX is absent or is the last byte.
     */
    fun trim(data: ByteArray): ByteArray {
        val index = data.indexOf(ETX)
        return when (index) {
            -1   -> byteArrayOf()
            data.lastIndex -> byteArrayOf()
            else -> data.sliceArray(0..index + 1)
        }
    }
}
