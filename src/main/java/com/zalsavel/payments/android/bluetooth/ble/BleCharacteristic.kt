package com.zalsavel.payments.android.bluetooth.ble

import com.zalsavel.payments.android.bluetooth.Characteristic
import java.io.Closeable

/**
 * A GATT characteristic as its service sees it: the connection delivers values, errors and write
 * confirmations to it by UUID.
 */
interface BleCharacteristic : Characteristic, Closeable {
    fun deliverError(error: Throwable)
    fun deliverValue(value: ByteArray)
    fun deliverWriteFinished()
}
