/*
 * Lenient conversions through toString(), so null turns into the text "null". asBoolean is true
 * only for "true" in any letter case. asDouble and the no-argument asLong throw
 * NumberFormatException on bad text.
 */
package com.brarilio.transport.future.controlling

fun Any?.asBoolean(): Boolean = toString().toBoolean()
fun Any?.asDouble(): Double = toString().toDouble()
fun Any?.asLong(): Long = toString().toLong()

/**
 * The default covers null and unparsable text; "ff" with radix 16 gives 255.
 */
fun Any?.asInt(defaultValue: Int, radix: Int = 10): Int = maybeInt(radix) ?: defaultValue
/**
 * Unlike the single-argument asLong, this returns fallback for null or unparsable text instead of
 * throwing.
 */
fun Any?.asLong(radix: Int = 10, fallback: Long): Long = maybeLong(radix) ?: fallback
fun Any?.maybeInt(radix: Int = 10): Int? = toString().toIntOrNull(radix = radix)
fun Any?.maybeLong(radix: Int = 10): Long? = toString().toLongOrNull(radix = radix)
