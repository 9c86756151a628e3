package com.zalsavel.android.qrc.util

import java.security.SecureRandom
import java.util.UUID

/** Makes time-based (version 1) UUIDs, so ids sort by creation time. */
object UUIDFactory {
    /** 100 ns intervals between 1582-10-15, the UUID epoch, and 1970-01-01. */
    private const val GREGORIAN_OFFSET = 0x01B21DD213814000L
    private val random = SecureRandom()
    /** A random node id with the multicast bit set, as RFC 4122 asks when no MAC address is used. */
    private val node = (random.nextLong() and 0xFFFFFFFFFFFFL) or 0x010000000000L
    private var clockSequence = random.nextInt() and 0x3FFF
    private var lastTimestamp = 0L

    @Synchronized
    fun createUUID1(): UUID {
        var timestamp = System.currentTimeMillis() * 10_000 + GREGORIAN_OFFSET
        if (timestamp <= lastTimestamp) {
            timestamp = lastTimestamp + 1
        }
        lastTimestamp = timestamp
        val timeLow = timestamp and 0xFFFFFFFFL
        val timeMid = (timestamp ushr 32) and 0xFFFFL
        val timeHigh = (timestamp ushr 48) and 0x0FFFL
        val msb = (timeLow shl 32) or (timeMid shl 16) or 0x1000L or timeHigh
        val lsb = (0x8000L or clockSequence.toLong()) shl 48 or node
        return UUID(msb, lsb)
    }
}
