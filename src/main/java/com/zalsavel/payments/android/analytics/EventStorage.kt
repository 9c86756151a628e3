/*
 * Stores unsent analytics events as JSON lines, with one file per tag under the app's files
 * directory. Writers append, the sender reads the whole list, and after a send it removes that
 * many entries from the head, which keeps the order oldest first.
 */
package com.zalsavel.payments.android.analytics

import android.content.Context
import java.io.File
import org.json.JSONException
import org.json.JSONObject

/** Keeps the unsent events of each collector, oldest first. */
internal interface EventStorage {
    fun add(tag: String, json: JSONObject)
    fun read(tag: String): List<JSONObject>
    /** Drops the [count] oldest events. */
    fun remove(tag: String, count: Int)

    companion object {
        fun create(context: Context): EventStorage =
            FileEventStorage(File(context.filesDir, "zalsavel-analytics"))
    }
}

/** One file per collector, one event per line. */
internal class FileEventStorage(private val dir: File) : EventStorage {

    /**
     * The tag becomes the file name, so each tag has its own queue.
     */
    private fun file(tag: String) = File(dir, "$tag.events")

    /**
     * All three methods synchronize on the same instance, so an append can't interleave with the
     * rewrite in remove.
     */
    @Synchronized
    override fun add(tag: String, json: JSONObject) {
        dir.mkdirs()
        // JSONObject.toString without indentation yields one line, which keeps the rule of one
        // event per line.
        file(tag).appendText(json.toString() + "\n")
    }

    @Synchronized
    override fun read(tag: String): List<JSONObject> {
        val file = file(tag)
        if (!file.exists()) return emptyList()
        // Blank and unparseable lines are skipped rather than failing the whole read.
        return file.readLines().filter { it.isNotBlank() }.mapNotNull {
            try {
                JSONObject(it)
            } catch (e: JSONException) {
                null
            }
        }
    }

    @Synchronized
    override fun remove(tag: String, count: Int) {
        val file = file(tag)
        if (!file.exists()) return
        // Uses the same filter as read, so count refers to the same entries read returned;
        // unparseable lines are dropped along with them, and the file is deleted once nothing is
        // left.
        val rest = file.readLines().filter { it.isNotBlank() && runCatching { JSONObject(it) }.isSuccess }.drop(count)
        if (rest.isEmpty()) file.delete() else file.writeText(rest.joinToString("\n", postfix = "\n"))
    }
}
