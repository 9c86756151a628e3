/*
 * Writes and reads a named command as a list of parametrised commands plus an optional context
 * string. Both directions use the same layout: a two-byte command count, then each command's own
 * encoding, then a length byte followed by the context bytes.
 */
package com.zalsavel.payments.android.readers.core

import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.IOException

internal class NamedCommandImpl(override val commands: List<ParametrisedCommand>, override val context: String?) : NamedCommand {

    @Throws(IOException::class)
    override fun serialize(out: DataOutputStream) {
        out.writeShort(commands.size)
        commands.forEach { it.serialize(out) }
        if (context != null) {
            val contextBytes = context.toByteArray()
            out.writeByte(contextBytes.size)
            out.write(contextBytes)
        } else {
            // deserialize reads 0xFF back as a null context, not as a length.
            out.writeByte(0xFF)
        }
    }

    companion object {
        @JvmStatic
        @Throws(IOException::class)
        fun deserialize(input: DataInputStream): NamedCommandImpl {
            val commands = mutableListOf<ParametrisedCommand>()
            val count = input.readUnsignedShort()
            // Runs count times, so a count of zero reads no commands.
            for (i in count.toLong() downTo 1 ) {
                commands.add(ParametrisedCommand.deserialize(input))
            }
            var size = input.readUnsignedByte()
            var context: String? = null
            if (size != 0xff) {
                val contextBytes = ByteArray(size)
                input.readFully(contextBytes)
                context = String(contextBytes)
            }

            return NamedCommandImpl(commands, context)
        }
    }
}
