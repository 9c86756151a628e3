package protocol.builder

import protocol.help.StringConverter

data class Field(val value: Any?, val length: Int, val isNumber: Boolean) {

	fun build() : ByteArray {
		if (value == null) {
			return ByteArray(0)
		}

		val strValue = value.toString()

		if (!isNumber) {
			return StringConverter.convert(strValue.take(length)) ?: ByteArray(0)
		} else {
			// Too-long numbers keep their leading digits; short ones are zero-padded, e.g. 42 at
			// length 5 gives "00042".
			val strNum = if (strValue.length > length) {
				strValue.take(length)
			} else {
				strValue.padStart(length, '0')
			}

			return StringConverter.convert(strNum) ?: ByteArray(0)
		}
	}
}
