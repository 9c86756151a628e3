/*
 * Spreads the notified values of one GATT characteristic over a shared buffer to any number of
 * readers. The notification subscription and the GATT usage follow the reader count: the first
 * reader opens them and the last one closes them.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic
import com.zalsavel.payments.android.bluetooth.BufferReader
import com.zalsavel.payments.android.bluetooth.BuffersFactory
import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.StreamableCharacteristic
import com.zalsavel.payments.android.core.DataChunk
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

/**
 * Notified values reach every open reader. The first reader takes a GATT usage, turns the
 * notifications on and reads the current value once; the last one turns them off again. With
 * repeatLast a new reader starts with the last value.
 */
internal open class StreamableBleCharacteristic(
    private val gatt: GattConnection,
    private val characteristic: BluetoothGattCharacteristic,
    factory: BuffersFactory,
    repeatLast: Boolean
) : StreamableCharacteristic, BleCharacteristic {
    private val buffer = factory.sharedBuffer({ }, repeatLast)
    /**
     * Guarded by its own monitor in newReader and closeReader, so the 0→1 and 1→0 transitions and
     * their GATT calls cannot interleave.
     */
    private val readersCount = AtomicInteger()
    final override val uuid: UUID = characteristic.uuid

    inner class StreamReader : CharacteristicValueReader {
        private val reader: BufferReader = buffer.newReader()

        override fun read(): DataChunk = buffer.read(reader)

        override fun close() {
            // The count drops only when the buffer's closeReader returns true, so it follows the
            // buffer's answer rather than the number of close calls.
            if (buffer.closeReader(reader)) {
                closeReader()
            }
        }
    }

    private fun closeReader() {
        synchronized(readersCount) {
            // Example: two readers are open. Closing one leaves 1 and changes nothing. Closing the
            // second reaches 0, turns notifications off and releases the usage taken in newReader.
            if (readersCount.decrementAndGet() == 0) {
                gatt.setNotificationsEnabled(characteristic, false)
                gatt.releaseUsage()
            }
        }
    }

    /**
     * The StreamReader registers with the buffer before notifications are enabled, so the value
     * requested next already has a reader to reach.
     */
    final override fun newReader(): CharacteristicValueReader {
        val reader = StreamReader()
        synchronized(readersCount) {
            if (readersCount.incrementAndGet() == 1) {
                gatt.addUsage()
                gatt.setNotificationsEnabled(characteristic, true)
                gatt.requestData(characteristic)
            }
        }
        return reader
    }

    /**
     * Closes only the shared buffer; notifications and the GATT usage are given back only as
     * readers close.
     */
    override fun close() {
        buffer.close()
    }

    override fun deliverError(error: Throwable) {
        buffer.error(error)
    }

    final override fun deliverValue(value: ByteArray) {
        buffer.push(value)
    }

    /**
     * Streamable characteristics take no writes, so a write confirmation for this UUID breaks an
     * invariant and throws.
     */
    override fun deliverWriteFinished() {
        throw AssertionError("Should never be called")
    }
}
