/*
 * Copies each line logged through Log.root's strategy into a size-capped rolling file under the
 * app's files directory. Whenever a HealthMonitorException is logged, it saves a snapshot of that
 * file as an upload record. Records are uploaded once a non-null user config is observed.
 * HealthMonitor.create wraps the previous strategy, so each line reaches both it and
 * HealthMonitorImpl.write. Writes, uploads and post-upload deletions all run as posts on the same
 * EventsLoop. A flag file marks that records may exist, so uploadRecords can return early without
 * listing the directory.
 */
package com.zalsavel.payments.android.sdk.health

import android.content.Context
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.HealthMonitorException
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

private const val URL_LOGS = "resources/mobile/user-data-uploads"
private const val UPLOAD_FILE_PREFIX = "Android"

private const val SYSTEM_PROP_DEBUG = "debug.zalsavel.payments"

private const val LOGS_FOLDER = "zalsavel-health-monitor-records"
private const val FLAG_FILE_NAME = "zalsavel-health-monitor-flags.bin"
private const val LOG_FILE_NAME = "zalsavel-health-monitor-rolling-logs.log"

/**
 * lazy takes the initializer object as its function, so Log["HealthMonitor"] is built once, on the
 * first read of Log.healthMonitor.
 */
private val healthMonitorDelegate = lazy(HealthMonitorInitializer)

/**
 * com.zalsavel.payments.android.sdk's global [Log].
 */
val Log.Companion.healthMonitor: Log
    get() = healthMonitorDelegate.value

/**
 * Returns the directory's entries oldest first by modification time. A null listing becomes an
 * empty array, and sorting is skipped for zero or one entry.
 */
internal fun File.sortedFiles(): Array<File> = try {
    (listFiles() ?: emptyArray()).also { files -> if (files.count() > 1) files.sortBy { it.lastModified() } }
} catch (e: IOException) {
    Log.healthMonitor.e("Failed to read record dir", e)
    emptyArray()
}

/**
 * Returns delete()'s result, or false after logging when an IOException is caught.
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

/** Builds Log.healthMonitor on first use. */
internal object HealthMonitorInitializer : (() -> Log) {
    override fun invoke(): Log = Log["HealthMonitor"]
}

/**
 * Keeps a rolling log of the SDK's log lines. A logged [HealthMonitorException] turns the log into
 * a record; records are uploaded to the API and deleted once it took them.
 */
interface HealthMonitor {
    /** Uploads the stored records. */
    fun uploadRecords()

    companion object {
        fun create(context: Context, network: Network, appInfo: AppInfo, isDebug: Boolean): HealthMonitor =
            HealthMonitorImpl(File(context.filesDir, LOGS_FOLDER), network, appInfo, EventsLoop.background).also {
                // The debug property (or a debug init) turns the SDK's log output on.
                if (isDebug || System.getProperty(SYSTEM_PROP_DEBUG) != null) Log.root.enabled = true
                // The current strategy is captured before it is replaced, so the wrapper can still
                // forward each line to it.
                val logcat = Log.root.strategy
                Log.root.strategy = object : Log.Strategy {
                    override fun log(priority: Log.Priority, tag: String, message: String, throwable: Throwable?) {
                        logcat.log(priority, tag, message, throwable)
                        // write only posts a task to the loop, so logging callers never wait on
                        // file I/O here.
                        it.write(priority, tag, message, throwable)
                    }
                }
            }
    }
}

internal class HealthMonitorImpl(
    private val dir: File,
    private val network: Network,
    private val appInfo: AppInfo,
    private val loop: EventsLoop
) : HealthMonitor {
    /**
     * Only used inside tasks posted by write.
     */
    private val time = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    /** Appends a line; keeps the last [MAX_LOG_BYTES] of the log. */
    fun write(priority: Log.Priority, tag: String, message: String, throwable: Throwable?) = loop.post {
        try {
            dir.mkdirs()
            val log = File(dir, LOG_FILE_NAME)
            log.appendText("${time.format(Date())} ${priority.toSymbol()}/$tag: $message${throwable?.let { "\n$it" } ?: ""}\n")
            // length() counts bytes and takeLast counts characters. For ASCII text, a log past
            // 262,144 bytes is cut to its last 131,072 characters, so the next trim comes only
            // after another half-cap of growth.
            if (log.length() > MAX_LOG_BYTES) {
                log.writeText(log.readText().takeLast(MAX_LOG_BYTES / 2))
            }
            // The record copies the whole rolling log at this moment and is named
            // Android-<tag>-<millis>.log, so uploadRecords finds it by prefix. The flag file is
            // written afterwards to mark pending records.
            if (throwable is HealthMonitorException) {
                log.copyTo(File(dir, "${UPLOAD_FILE_PREFIX}-${throwable.tag}-${System.currentTimeMillis()}.log"))
                File(dir, FLAG_FILE_NAME).writeText("1")
            }
        } catch (e: IOException) {
            // The health log is best effort; a full disk must not break the SDK.
        }
    }

    override fun uploadRecords() = loop.post {
        // Without the flag, no directory listing is done.
        if (!File(dir, FLAG_FILE_NAME).exists()) return@post
        // Only prefixed files are records; the rolling log and the flag file start with a
        // different prefix. Requests go out oldest first.
        val records = dir.sortedFiles().filter { it.name.startsWith(UPLOAD_FILE_PREFIX) }
        // A flag with no records left is cleared, so later calls return early.
        if (records.isEmpty()) File(dir, FLAG_FILE_NAME).safeDelete()
        records.forEach { record ->
            val body = JSONObject()
                .put("fileName", record.name)
                .put("deviceId", appInfo.deviceId)
                .put("sdkVersion", appInfo.sdkVersion)
                .put("content", record.readText())
            // Each record gets its own request. A failure only logs, leaving the record and the
            // flag for the next call.
            network.sun().request(URL_LOGS, body, object : NetworkClient.Callback {
                override fun onFailure(e: IOException) = Log.healthMonitor.e("Upload failed", e)

                override fun onResponse(response: NetworkClient.Response) {
                    // Deletion is posted back to the loop so it stays ordered with writes. The
                    // flag is dropped only once a fresh listing shows no records, since other
                    // requests may still be pending.
                    if (response.isSuccessful) loop.post {
                        record.safeDelete()
                        if (dir.sortedFiles().none { it.name.startsWith(UPLOAD_FILE_PREFIX) }) {
                            File(dir, FLAG_FILE_NAME).safeDelete()
                        }
                    }
                }
            })
        }
    }

    private companion object {
        /**
         * 262,144; write trims the log to half of this.
         */
        const val MAX_LOG_BYTES = 256 * 1024
    }
}

/** Uploads the health records whenever a user is signed in. */
interface ManualAppEvents {
    fun start()

    companion object {
        fun create(context: Context, userConfig: State<UserConfig>, healthMonitor: HealthMonitor): ManualAppEvents =
            object : ManualAppEvents {
                override fun start() {
                    // The observer runs on the background loop and calls uploadRecords for each
                    // non-null config it receives. Each call to start adds another observer.
                    userConfig.addObserver(StateObserver<UserConfig> { config ->
                        if (config != null) healthMonitor.uploadRecords()
                    }, EventsLoop.background)
                }
            }
    }
}
