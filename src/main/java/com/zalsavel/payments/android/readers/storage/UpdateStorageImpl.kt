/*
 * Stores each update as <tag>.bin under rootDir. get returns null when that file is absent and
 * otherwise leaves parsing to deserializer. store makes the directory, deletes any old file, then
 * writes the full serialized bytes through a fresh writer closed by use.
 */
package com.zalsavel.payments.android.readers.storage

import com.zalsavel.payments.android.core.FileWrapper
import com.zalsavel.payments.android.core.FileWriter
import java.io.File

class UpdateStorageImpl(
    private val rootDir: FileWrapper,
    private val writerFactory: (File) -> FileWriter,
    private val serializer: (Update) -> ByteArray,
    private val deserializer: (File) -> Update?
) : UpdateStorage {
    override fun get(tag: String): Update? =
        rootDir.concat("$tag.bin").takeIf { it.exists }?.let { deserializer(it.toFile()) }

    override fun store(tag: String, update: Update) {
        rootDir.makeDirs()
        rootDir.concat("$tag.bin").apply {
            delete()
            writerFactory(toFile()).use { writer ->
                serializer(update).let { data ->
                    writer.write(data, 0, data.size)
                }
            }
        }
    }
}
