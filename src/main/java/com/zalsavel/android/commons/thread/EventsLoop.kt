/*
 * Defines a loop that runs actions right away or after a delay under a tag that can cancel them,
 * plus shared loops created lazily on first use. Each named loop starts a new monitored handler
 * thread and wraps its looper, while main wraps the main looper.
 */
package com.zalsavel.android.commons.thread

import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import java.util.concurrent.TimeUnit

interface EventsLoop {
    fun post(action: () -> Unit)
    fun schedule(tag: String, delay: Long, timeUnit: TimeUnit, action: () -> Unit)
    fun cancel(tag: String)

    companion object {

        val background: EventsLoop by lazy { create("background") }

        val main: EventsLoop by lazy { create(Handler(Looper.getMainLooper())) }

        val readers: EventsLoop by lazy { create("readers") }

        val transport: EventsLoop by lazy { create("transport") }

        val analyticsLoop: EventsLoop by lazy { create("analytics") }

        // Each call starts a new thread, while the shared properties above create theirs only
        // once.
        operator fun invoke(name: String): EventsLoop = create(name)

        fun create(name: String): EventsLoop {
            val thread = MonitoredThreads.handlerThread(name)
            thread.start()
            return create(Handler(thread.looper))
        }

        private fun create(handler: Handler): EventsLoop {
            // Delays are added to uptime, the same clock that Handler.sendMessageAtTime uses.
            return EventsLoopImpl({ SystemClock.uptimeMillis() }, Build.VERSION.SDK_INT, handler)
        }
    }
}
