/*
 * Holds the JSON keys, parser states and block tags shared by the command classes, plus a decoder
 * that turns a slice of a hex string into bytes, two characters per byte with the high digit
 * first.
 */
package com.zalsavel.payments.android.readers.core

import java.io.IOException

internal const val COMMAND_PARSER_STATE_BYTE = 0
internal const val COMMAND_PARSER_STATE_PARAMETER = 1

internal const val COMMAND_BLOCK_TAG_HEX = 0x01
internal const val COMMAND_BLOCK_TAG_PARAMETER = 0x02

internal const val COMMAND_HEX = "HEX"
internal const val COMMAND_PARAMETERS = "PARAMETERS"
internal const val COMMAND_PARAM_LENGTH = "FIXED_LENGTH"
internal const val COMMAND_HAS_CHECKSUM = "HAS_CHECKSUM"

@Throws(IOException::class)
internal fun parseByteArrayString(value: String, offset: Int = 0, length: Int = value.length): ByteArray {
    if (length % 2 != 0) {
        throw IOException("Wrong amount of chars in command [$value]")
    }
    try {
        // Example: "0A1f" gives 0x0A, 0x1F. Any non-hex character is reported as IOException.
        val bytes = (0 until length/2).map {
            toNumber(value[offset + it * 2]) * 16 + toNumber(value[offset + it * 2 + 1])
        }
        return ByteArray(length/2) { bytes[it].toByte() }
    } catch (e: NumberFormatException) {
        throw IOException("Command [$value] contains invalid character", e)
    }
}

/**
 * Case-insensitive digit value from 0 to 15.
 */
private fun toNumber(c: Char): Int = when(c.code) {
    in 48..57 -> c.code - 48
    in 65..70 -> c.code - 65 + 10
    in 97..102 -> c.code - 97 + 10
    else -> throw NumberFormatException("Character $c is not a HEX digit")
}
