package com.zalsavel.android.commons.thread

import android.os.HandlerThread
import com.zalsavel.android.commons.util.Log

/** Creates the SDK's threads; an uncaught exception is logged before it ends the thread. */
object MonitoredThreads {
    private val handler = Thread.UncaughtExceptionHandler { thread, e ->
        Log["Threads"].e("Uncaught exception in ${thread.name}", e)
        Thread.getDefaultUncaughtExceptionHandler()?.uncaughtException(thread, e)
    }

    fun handlerThread(name: String): HandlerThread =
        HandlerThread(name).apply { uncaughtExceptionHandler = handler }

    fun thread(name: String, action: () -> Unit): Thread =
        Thread(action, name).apply { uncaughtExceptionHandler = handler }
}
