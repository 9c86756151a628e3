package com.brarilio.transport.controllers.fiscal.unisystem.helping

/**
 * CRC-16 over bytes taken least significant bit first, with the reflected polynomial given (0x8408
 * for the CCITT polynomial). With finalXor the result is inverted, as in X.25.
 */
class Crc16(private val poly: Int, private val finalXor: Boolean) {
    fun calculate(data: ByteArray, init: Int): Int {
        var crc = init and 0xFFFF
        for (b in data) {
            crc = crc xor (b.toInt() and 0xFF)
            repeat(8) {
                crc = if (crc and 1 != 0) (crc ushr 1) xor poly else crc ushr 1
            }
        }
        return if (finalXor) crc.inv() and 0xFFFF else crc
    }
}
