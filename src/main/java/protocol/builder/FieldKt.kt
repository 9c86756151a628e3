package protocol.builder

/**
 * Strings are only truncated, never padded; a null string builds to zero bytes.
 */
fun String?.field(length: Int) : Field {
	return Field(this, length, false)
}

fun Number.field(length: Int) : Field {
	return Field(this, length, true)
}
