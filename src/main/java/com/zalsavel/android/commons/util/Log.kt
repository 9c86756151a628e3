package com.zalsavel.android.commons.util

/**
 * A tagged logger. Children made with [get] extend the tag and read their parent's settings.
 */
interface Log {
    var strategy: Strategy
    var enabled: Boolean

    operator fun get(subTag: String): Log

    fun v(m: String?, t: Throwable? = null)
    fun d(m: String?, t: Throwable? = null)
    fun i(m: String?, t: Throwable? = null)
    fun w(m: String?, t: Throwable? = null)
    fun e(m: String?, t: Throwable? = null)
    fun wtf(m: String?, t: Throwable? = null)

    enum class Priority { VERBOSE, DEBUG, INFO, WARN, ERROR, ASSERT }

    interface Strategy {
        fun log(priority: Priority, tag: String, message: String, throwable: Throwable?)
    }

    companion object {
        private val factory: (String, Log) -> Log = { tag, parent -> LogImpl(tag, parent, factory) }

        /** The SDK's root log: its settings apply to every log made by [get]. */
        val root: Log by lazy { LogImpl("ZalsaVel", null, factory) }

        /** A child of [root] with the given tag. */
        operator fun get(tag: String): Log = root[tag]

        /** A standalone log with its own settings. */
        fun create(tag: String): Log = LogImpl(tag, null, factory)
    }
}

internal val DEFAULT_LOG_STRATEGY: Log.Strategy = LogcatStrategy()
