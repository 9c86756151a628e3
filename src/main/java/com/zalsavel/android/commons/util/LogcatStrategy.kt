/*
 * Forwards each log call to android.util.Log, mapping every Priority to the Logcat method of the
 * same level and passing the throwable through.
 */
package com.zalsavel.android.commons.util

internal class LogcatStrategy : Log.Strategy {
    override fun log(priority: Log.Priority, tag: String, message: String, throwable: Throwable?) {
        when(priority) {
            Log.Priority.VERBOSE -> android.util.Log.v(tag, message, throwable)
            Log.Priority.DEBUG -> android.util.Log.d(tag, message, throwable)
            Log.Priority.INFO -> android.util.Log.i(tag, message, throwable)
            Log.Priority.WARN -> android.util.Log.w(tag, message, throwable)
            Log.Priority.ERROR -> android.util.Log.e(tag, message, throwable)
            // ASSERT goes through Log.wtf rather than a plain level call.
            Log.Priority.ASSERT -> android.util.Log.wtf(tag, message, throwable)
        }
    }
}
