/*
 * Reads at most a given number of bytes from an InputStream in 8192-byte chunks, and decodes them
 * as UTF-8 for the sync handler.
 */
package com.brarilio.transport.controllers.offlineSync.server

import android.util.Log

import java.io.ByteArrayOutputStream
import java.io.InputStream

object ServerUtils {
    private const val CHUNK_SIZE = 8192

    fun readStream(inputStream: InputStream, size: Int = 8192): ByteArray {
        // The initial capacity is clamped to 0..8192; a zero or negative size skips the loop and
        // returns an empty array.
        val output = ByteArrayOutputStream(minOf(maxOf(size, 0), CHUNK_SIZE))
        val chunk = ByteArray(CHUNK_SIZE)
        var remaining = size

        // Keeps reading in chunks until the requested number of bytes has arrived or the stream ends
        while (remaining > 0) {
            try {
                // Asking for at most the remaining bytes stops reads past size: 10000 reads up to
                // 8192, then up to 1808.
                val read = inputStream.read(chunk, 0, minOf(chunk.size, remaining))
                // If the stream ends early, fewer than size bytes are returned.
                if (read == -1) {
                    break
                }
                output.write(chunk, 0, read)
                remaining -= read
            } catch (e: Exception) {
                Log.e("ServerUtils", "Failed to read data", e)
                throw e
            }
        }

        Log.d("ServerUtils", "Finished reading data")

        return output.toByteArray()
    }
}

fun InputStream.readContent(length: Int = 8192): String {
    return ServerUtils.readStream(this, length).toString(Charsets.UTF_8)
}
