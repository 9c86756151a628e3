package com.zalsavel.payments.android.readers.core

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException
import org.json.JSONObject

/**
 * A reader command template from the backend: fixed bytes and named parameters filled in by a
 * builder.
 */
interface ParametrisedCommand {
    /**
     * True when the template is a whole frame with its own checksum, sent as it is.
     */
    val hasChecksum: Boolean

    fun builder(): Builder

    @Throws(IOException::class)
    fun serialize(out: DataOutputStream)

    interface Builder {
        val hasChecksum: Boolean

        @Throws(IOException::class)
        fun build(): ByteArray

        fun param(name: String, value: Byte): Builder
        fun param(name: String, value: Int): Builder
        fun param(name: String, value: Long): Builder
        fun param(name: String, value: NumericSequence): Builder
    }

    companion object {
        @Throws(IOException::class)
        fun deserialize(input: DataInputStream): ParametrisedCommand = ParametrisedCommandImpl.deserialize(input)

        /**
         * A command given as a hex string, with no parameters.
         */
        @Throws(IOException::class)
        fun parse(hex: String): ParametrisedCommand = ParametrisedCommandImpl.parse(hex, false)

        @Throws(IOException::class)
        fun parse(command: JSONObject): ParametrisedCommand = ParametrisedCommandImpl.parse(command)
    }
}

/**
 * A list of commands run together, with the backend's conversation context for them.
 */
interface NamedCommand {
    val commands: List<ParametrisedCommand>
    val context: String?

    @Throws(IOException::class)
    fun serialize(out: DataOutputStream)

    companion object {
        private const val COMMANDS = "COMMANDS"
        private const val CONTEXT = "CONTEXT"

        /**
         * {"COMMANDS": [command, ...], "CONTEXT": "..."}; each command as ParametrisedCommand
         * parses it.
         */
        @Throws(IOException::class)
        fun parse(json: JSONObject): NamedCommand {
            val array = json.optJSONArray(COMMANDS) ?: throw IOException("Mandatory field $COMMANDS does not exist")
            val commands = (0 until array.length()).map { ParametrisedCommand.parse(array.getJSONObject(it)) }
            val context = if (json.has(CONTEXT) && !json.isNull(CONTEXT)) json.getString(CONTEXT) else null
            return NamedCommandImpl(commands, context)
        }

        @Throws(IOException::class)
        fun deserialize(input: DataInputStream): NamedCommand = NamedCommandImpl.deserialize(input)
    }
}

/**
 * A decimal number packed as BCD, two digits a byte, right-aligned in its slot; e.g. 1234 in a
 * 6-byte slot gives 00 00 00 00 12 34.
 */
class NumericSequence private constructor(private val digits: String) {
    fun encode(array: ByteArray, offset: Int, size: Int) {
        val padded = digits.padStart(size * 2, '0').takeLast(size * 2)
        for (i in 0 until size) {
            val high = padded[i * 2] - '0'
            val low = padded[i * 2 + 1] - '0'
            array[offset + i] = ((high shl 4) or low).toByte()
        }
    }

    override fun toString() = digits

    companion object {
        fun of(value: Long): NumericSequence {
            require(value >= 0) { "Negative value $value" }
            return NumericSequence(value.toString())
        }
    }
}
