package com.zalsavel.payments.android.bluetooth.ble

import com.zalsavel.payments.android.bluetooth.Service
import java.io.Closeable
import java.util.UUID

interface BleService : Service, Closeable {
    fun deliverError(uuid: UUID, error: Throwable)
    fun deliverValue(uuid: UUID, value: ByteArray)
    fun deliverWriteFinished(uuid: UUID)
}

/**
 * True when every bit of mask is set in properties.
 */
internal fun isSet(properties: Int, mask: Int) = properties and mask == mask
