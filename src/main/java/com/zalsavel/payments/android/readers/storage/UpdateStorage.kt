/*
 * Defines update storage and its binary file format. create wires UpdateStorageImpl to a directory
 * under the app's files dir and to the serialize and deserialize functions here. An update is
 * written as hash, context, command count, then each command. deserialize reads them back in that
 * same order and returns null when the hash, context or command list comes back empty.
 */
package com.zalsavel.payments.android.readers.storage

import android.content.Context
import com.zalsavel.payments.android.core.FileWrapper
import com.zalsavel.payments.android.core.FileWriter
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import java.io.ByteArrayOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File

interface UpdateStorage {
    fun get(tag: String): Update?
    fun store(tag: String, update: Update)

    companion object Factory {
        fun create(context: Context): UpdateStorage {
            return UpdateStorageImpl(
                rootDir = FileWrapper(File(context.filesDir, "/zalsavel-update-storage")),
                writerFactory = FileWriter::create,
                serializer = this::serialize,
                deserializer = this::deserialize
            )
        }

        internal fun serialize(update: Update): ByteArray {
            val out = ByteArrayOutputStream()
            DataOutputStream(out).let { stream ->
                stream.writeUTF(update.hash)
                stream.writeUTF(update.context)
                // The count tells deserialize how many commands follow; writeUTF above fails on
                // strings longer than 65535 encoded bytes.
                stream.writeInt(update.commands.size)
                for (command in update.commands)
                    command.serialize(stream)
            }
            return out.toByteArray()
        }

        internal fun deserialize(file: File): Update? =
            DataInputStream(file.inputStream()).use { stream ->
                val hash = stream.readUTF()
                if (hash.isNullOrEmpty())
                    return null
                stream.readUTF().takeIf { !it.isNullOrEmpty() }?.let { context ->
                    mutableListOf<ParametrisedCommand>().apply {
                        // The loop runs count times in file order: a count of 3 gives i = 2, 1, 0.
                        // A count of 0 or below reads nothing and leads to null.
                        for (i in stream.readInt() - 1 downTo 0)
                            add(ParametrisedCommand.deserialize(stream))
                    }.takeIf { it.isNotEmpty() }?.let { commands ->
                        Update(context, commands, hash)
                    }
                }
            }
    }
}
