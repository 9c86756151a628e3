/*
 * Encodes one value as a protocol field of a set width through StringConverter. Text is cut to the
 * width, numbers are cut or left-padded with zeros, and null gives no bytes; the String? and
 * Number extensions choose the mode.
 */
package protocol.builder

import protocol.help.StringConverter

data class Field(val value: Any?, val length: Int, val isNumber: Boolean) {

	fun build() : ByteArray {
		if (value == null) {
			return ByteArray(0)
		}

		val strValue = value.toString()

		// Text shorter than length is not padded, so the result can be shorter than length.
		if (!isNumber) {
			return StringConverter.convert(strValue.take(length)) ?: ByteArray(0)
		} else {
			// Example: 42.field(5) gives "00042", while 123456.field(3) keeps the leftmost digits,
			// "123".
			val strNum = if (strValue.length > length) {
				strValue.take(length)
			} else {
				strValue.padStart(length, '0')
			}

			return StringConverter.convert(strNum) ?: ByteArray(0)
		}
	}
}

fun String?.field(length: Int) : Field {
	return Field(this, length, false)
}

fun Number.field(length: Int) : Field {
	return Field(this, length, true)
}
