package com.zalsavel.payments.android.core

import java.io.Closeable
import java.io.File
import java.io.FileOutputStream

/** A file path with the few operations the storages use. */
class FileWrapper(private val file: File) {
    val exists: Boolean get() = file.exists()

    fun concat(name: String) = FileWrapper(File(file, name))
    fun makeDirs() = file.mkdirs()
    fun delete() = file.delete()
    fun toFile() = file
}

/** Writes bytes to a file, replacing its content. */
class FileWriter private constructor(private val out: FileOutputStream) : Closeable {
    fun write(data: ByteArray, offset: Int, length: Int) = out.write(data, offset, length)

    override fun close() = out.close()

    companion object {
        fun create(file: File) = FileWriter(FileOutputStream(file))
    }
}

/** A fault reported to health monitoring under [tag]. */
class HealthMonitorException(val tag: String, message: String, cause: Throwable? = null) : Exception(message, cause)
