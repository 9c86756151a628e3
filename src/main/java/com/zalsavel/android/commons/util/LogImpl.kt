/*
 * Forms a tree of tagged loggers in which each child inherits strategy and enabled state from its
 * parent until set on itself. Every level method funnels into prepareLog, which checks enabled and
 * passes the message to the resolved strategy.
 */
package com.zalsavel.android.commons.util

import com.zalsavel.android.commons.util.Log.Priority

internal class LogImpl(
    private val tag: String,
    private val parentLog: Log? = null,
    private val factory: (String, Log) -> Log
) : Log {

    override var strategy: Log.Strategy
        get() = _strategy ?: parentLog?.strategy ?: DEFAULT_LOG_STRATEGY
        set(value) {
            _strategy = value
        }
    private var _strategy: Log.Strategy? = null

    override var enabled: Boolean
        get() = _enabled ?: parentLog?.enabled == true
        set(value) {
            _enabled = value
        }
    private var _enabled: Boolean? = null

    /**
     * Child tags join with a colon, so "Net" then "Http" gives "Net:Http".
     */
    override fun get(subTag: String): Log =
        factory("$tag:$subTag", this)

    override fun v(m: String?, t: Throwable?) =
        prepareLog(Priority.VERBOSE, m, t)

    override fun d(m: String?, t: Throwable?) =
        prepareLog(Priority.DEBUG, m, t)

    override fun i(m: String?, t: Throwable?) =
        prepareLog(Priority.INFO, m, t)

    override fun w(m: String?, t: Throwable?) =
        prepareLog(Priority.WARN, m, t)

    override fun e(m: String?, t: Throwable?) =
        prepareLog(Priority.ERROR, m, t)

    override fun wtf(m: String?, t: Throwable?) =
        prepareLog(Priority.ASSERT, m, t)

    private fun prepareLog(priority: Priority, m: String?, t: Throwable?) {
        // A call with neither message nor throwable is dropped, and a null message sent with a
        // throwable becomes an empty string.
        if (enabled && (t != null || m != null))
            strategy.log(priority, tag, m ?: "", t)
    }
}
