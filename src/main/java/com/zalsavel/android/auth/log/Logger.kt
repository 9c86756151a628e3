package com.zalsavel.android.auth.log

/** Where the auth library writes its log lines. */
interface Logger {
    fun log(tag: String, message: String)
}

/** A class that logs under its own tag. */
interface Loggable {
    val logger: Logger
    val logTag: String

    fun info(message: String) = logger.log(logTag, message)
}

/** Appends the calling place, for tracing where a line came from. */
fun String.withStackTrace(): String {
    val caller = Throwable().stackTrace.getOrNull(1) ?: return this
    return "$this (${caller.fileName}:${caller.lineNumber})"
}
