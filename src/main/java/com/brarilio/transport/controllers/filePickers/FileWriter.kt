/*
 * Appends text to a named file in the context's private storage and silently drops any failure.
 */
package com.brarilio.transport.controllers.filePickers

import android.content.Context

class FileWriter(private val context: Context) {

    companion object {
        fun of(context: Context): FileWriter {
            return FileWriter(context)
        }
    }

    fun write(fileName: String, data: String) {
        try {
            // MODE_APPEND creates the file if it is absent and keeps earlier contents, and use
            // closes the stream even if write throws.
            context.openFileOutput(fileName, Context.MODE_APPEND).use {
                it.write(data.toByteArray())
            }
        } catch (e: Throwable) {
            // write failures are ignored
        }
    }
}
