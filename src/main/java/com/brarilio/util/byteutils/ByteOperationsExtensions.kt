/*
 * Renders each integer type as its two's-complement bit string, left-padded with zeroes to full
 * width; for example, Byte 5 gives 00000101 and Byte -1 gives 11111111.
 */
package com.brarilio.util.byteutils

private fun String.fillWithZeroes(numOfNeededBytes: Int): String {
	val numOfZeroesToAdd = numOfNeededBytes * 8 - length
	return "0".repeat(numOfZeroesToAdd) + this
}

fun Byte.toBitList(): String {
	return toUByte().toString(2).fillWithZeroes(1)
}

fun Short.toBitList(): String {
	return toUShort().toString(2).fillWithZeroes(2)
}

fun Int.toBitList(): String {
	return toUInt().toString(2).fillWithZeroes(4)
}

fun Long.toBitList(): String {
	return toULong().toString(2).fillWithZeroes(8)
}
