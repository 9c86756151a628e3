package com.zalsavel.payments.android.readers.core.configuration

import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

/**
 * A reader's configuration from the backend: the named command blocks the transactions run, the
 * PIN bypass and update flags, stamped with the time and the reader software it was made for.
 */
class ReaderConfiguration private constructor(
    val timestamp: Long,
    val softwareVersion: String,
    val firmwareVersion: String,
    val pinByPassSupport: PinByPassSupported,
    val softwareUpdate: ReaderSoftwareUpdate,
    val namedCommands: Map<String, NamedCommand>
) {
    /**
     * The named commands as a count, then each name and its command.
     */
    fun serializeCommands(): ByteArray {
        val out = ByteArrayOutputStream()
        DataOutputStream(out).use { stream ->
            stream.writeInt(namedCommands.size)
            namedCommands.forEach { (name, command) ->
                stream.writeUTF(name)
                command.serialize(stream)
            }
        }
        return out.toByteArray()
    }

    companion object {
        fun create(
            configTime: Long,
            software: ReaderSoftwareInfo,
            pinByPassSupport: PinByPassSupported,
            softwareUpdate: ReaderSoftwareUpdate,
            namedCommands: Map<String, NamedCommand>
        ) = ReaderConfiguration(
            configTime,
            software.softwareVersionName,
            software.firmwareVersion,
            pinByPassSupport,
            softwareUpdate,
            namedCommands
        )

        /**
         * Restores a stored configuration; testedCommands is what serializeCommands wrote.
         */
        @Throws(IOException::class)
        fun create(
            timestamp: Long,
            softwareVersion: String,
            firmwareVersion: String,
            pinByPassSupport: PinByPassSupported,
            softwareUpdate: ReaderSoftwareUpdate,
            testedCommands: ByteArray
        ): ReaderConfiguration {
            val commands = DataInputStream(ByteArrayInputStream(testedCommands)).use { stream ->
                (0 until stream.readInt()).associate { stream.readUTF() to NamedCommand.deserialize(stream) }
            }
            return ReaderConfiguration(timestamp, softwareVersion, firmwareVersion, pinByPassSupport, softwareUpdate, commands)
        }
    }
}
