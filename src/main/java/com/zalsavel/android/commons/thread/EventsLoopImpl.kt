package com.zalsavel.android.commons.thread

import android.os.Handler
import android.os.Message
import java.util.concurrent.TimeUnit

class EventsLoopImpl(private val getUptimeMillis: () -> Long,
                     private val sdkInt: Int,
                     private val handler: Handler) : EventsLoop {

    override fun post(action: () -> Unit) {
        val message = Message.obtain(handler, Runnable { action() })
        // Asynchronous messages are not held back by sync barriers; the setter is public only from
        // API 22.
        if (sdkInt >= 22) {
            message.isAsynchronous = true
        }
        message.sendToTarget()
    }

    override fun schedule(tag: String, delay: Long, timeUnit: TimeUnit, action: () -> Unit) {
        // Uptime-based deadline, e.g. now 5000 ms plus a 2-second delay gives 7000.
        val uptimeMills = getUptimeMillis() + timeUnit.toMillis(delay)
        val message = Message.obtain(handler, Runnable { action() })
        if (sdkInt >= 22) {
            message.isAsynchronous = true
        }
        // The tag in obj is the token cancel matches on; plain post messages carry no tag and
        // cannot be cancelled this way. The handler matches tokens by identity, so the tag is
        // interned: an equal tag built anew cancels it too.
        message.obj = tag.intern()
        handler.sendMessageAtTime(message, uptimeMills)
    }

    override fun cancel(tag: String) {
        handler.removeCallbacksAndMessages(tag.intern())
    }

}
