/*
 * Exposes a readable GATT characteristic as a shared buffer that several readers pull from. Values
 * enter the buffer through deliverValue and errors through deliverError, and the buffer calls
 * fetchData when it wants more. An atomic reader count ties connection usage to reader lifetime:
 * the first reader adds a usage and the last reader to close releases it.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic

import com.zalsavel.payments.android.bluetooth.BufferReader
import com.zalsavel.payments.android.bluetooth.BuffersFactory
import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.DataBuffer
import com.zalsavel.payments.android.bluetooth.ReadableCharacteristic
import com.zalsavel.payments.android.core.DataChunk

import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger

internal open class ReadableBleCharacteristic(private val gatt: GattConnection,
                                              private val characteristic: BluetoothGattCharacteristic,
                                              factory: BuffersFactory) : ReadableCharacteristic, BleCharacteristic {
    private val buffer = factory.sharedBuffer(this::fetchData)
    final override val uuid: UUID = characteristic.uuid
    private val readersCount = AtomicInteger()

    inner class CharacteristicValueReaderImpl : CharacteristicValueReader {
        private val reader: BufferReader = buffer.newReader()

        override fun read(): DataChunk = buffer.read(reader)

        override fun close() {
            // The count drops only when the buffer reports the reader as closed, so it follows the
            // buffer's own set of open readers.
            if (buffer.closeReader(reader)) {
                closeReader()
            }
        }
    }

    private fun closeReader() {
        if (readersCount.decrementAndGet() == 0) {
            gatt.releaseUsage()
        }
    }

    final override fun newReader(): CharacteristicValueReader {
        val reader = CharacteristicValueReaderImpl()
        // Example: two readers raise the count to 1 then 2, calling addUsage once. Closing both
        // brings it to 1 then 0, calling releaseUsage once.
        if (readersCount.incrementAndGet() == 1) {
            gatt.addUsage()
        }
        return reader
    }

    /**
     * This is the shared buffer's fetch callback. It ignores its argument and only asks the
     * connection to read, because values reach the buffer solely through deliverValue.
     */
    internal fun fetchData(dataBuffer: DataBuffer) {
        gatt.requestData(characteristic)
    }

    override fun close() {
        buffer.close()
    }

    override fun deliverError(error: Throwable) {
        buffer.error(error)
    }

    final override fun deliverValue(value: ByteArray) {
        buffer.push(value)
    }

    override fun deliverWriteFinished() {
        throw AssertionError("Should never be called")
    }
}
