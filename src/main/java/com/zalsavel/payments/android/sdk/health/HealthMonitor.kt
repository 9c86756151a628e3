package com.zalsavel.payments.android.sdk.health

import com.zalsavel.android.commons.util.Log
import java.io.File
import java.io.IOException

private const val URL_LOGS = "resources/mobile/user-data-uploads"
private const val UPLOAD_FILE_PREFIX = "Android"

private const val SYSTEM_PROP_DEBUG = "debug.zalsavel.payments"

private const val LOGS_FOLDER = "zalsavel-health-monitor-records"
private const val FLAG_FILE_NAME = "zalsavel-health-monitor-flags.bin"
private const val LOG_FILE_NAME = "zalsavel-health-monitor-rolling-logs.log"

/**
 * The Log is built on first access only, and just once even under concurrent access.
 */
private val healthMonitorDelegate = lazy(HealthMonitorInitializer)

/**
 * com.zalsavel.payments.android.sdk's global [Log].
 */
val Log.Companion.healthMonitor: Log
    get() = healthMonitorDelegate.value

/**
 * Returns files oldest first by lastModified; a null listing (not a directory or unreadable) gives
 * an empty array.
 */
internal fun File.sortedFiles(): Array<File> = try {
    (listFiles() ?: emptyArray()).also { files -> if (files.count() > 1) files.sortBy { it.lastModified() } }
} catch (e: IOException) {
    Log.healthMonitor.e("Failed to read record dir", e)
    emptyArray()
}

/**
 * Returns false rather than throwing when deletion fails.
 */
internal fun File.safeDelete() = try {
    delete()
} catch (e: IOException) {
    Log.healthMonitor.e("Failed to delete record", e)
    false
}

internal fun Log.Priority.toSymbol() = when (this) {
    Log.Priority.VERBOSE -> "V"
    Log.Priority.DEBUG -> "D"
    Log.Priority.INFO -> "I"
    Log.Priority.WARN -> "W"
    Log.Priority.ERROR -> "E"

    Log.Priority.ASSERT -> "A"
}
