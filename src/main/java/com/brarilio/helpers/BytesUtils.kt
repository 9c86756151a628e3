/*
 * Computes a 16-bit CRC with polynomial 0x1021 and initial value zero, feeding each byte's bits
 * from the most significant first.
 */
package com.brarilio.helpers

object BytesUtils {
	fun crcCCITT161251(data: ByteArray): Int {
		var crc = 0x0000
		val polynomial = 0x1021
		var i = 0
		while (i < data.size) {
			for (j in 0..7) {
				val bit = data[i].toInt() shr 7 - j and 1 == 1
				val c15 = crc shr 15 and 1 == 1
				crc = crc shl 1
				if (c15 xor bit) crc = crc xor polynomial
			}
			i++
		}
		crc = crc and 0xFFFF
		return crc
	}
}
