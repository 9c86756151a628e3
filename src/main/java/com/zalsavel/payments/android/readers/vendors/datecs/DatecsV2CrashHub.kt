/*
 * Counts parse failures per reader tag and logs each one. When that reader later becomes ready
 * after failures, its count is cleared and an error is logged saying it could not recover from
 * restarting.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.core.HealthMonitorException
import com.zalsavel.payments.android.readers.vendors.datecs.crone.DecryptedResponseContainer

object DatecsV2CrashHub {
    private val logger = Log.datecsReaderV2Transport

    private val map = mutableMapOf<String, Int>()

    fun onArrayIndexOutOfBoundsException(tag: String, data: DecryptedResponseContainer?) {
        val count = (map[tag] ?: 0) + 1
        map[tag] = count

        logger.e("DatecsV2CrashHub:onArrayIndexOutOfBoundsException", HealthMonitorException("DatecsV2CrashHub:onArrayIndexOutOfBoundsException", "Received not parsable command\ndata=$data"))
    }

    fun onReaderReady(tag: String) {
        val count = map[tag] ?: 0

        // Readers with no recorded failure log nothing here.
        if(count == 0) return

        map.remove(tag)

        logger.e("DatecsV2CrashHub:onReaderReady", HealthMonitorException("DatecsV2CrashHub:onReaderReady", "Reader could not recover from restarting"))
    }
}
