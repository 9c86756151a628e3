/*
 * Wraps a write-only GATT characteristic: writes pass through a shared writer built from
 * writeValue, which sends each byte range to the connection. Each new writer adds one connection
 * usage and carries a lambda that releases one. Close and errors go only to the writer, and write
 * completion calls its verify. An incoming value is rejected with AssertionError, since nothing
 * here reads.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT
import android.bluetooth.BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE

import com.zalsavel.payments.android.bluetooth.BuffersFactory
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.DataWriter
import com.zalsavel.payments.android.bluetooth.WritableCharacteristic
import com.zalsavel.payments.android.core.DataChunk

import java.util.UUID

internal class WritableBleCharacteristic(private val gatt: GattConnection,
                                         private val characteristic: BluetoothGattCharacteristic,
                                         factory: BuffersFactory,
                                         private val mtu: Int = 20) : WritableCharacteristic, BleCharacteristic {
    private val writer = factory.sharedWriter(this::writeValue)

    override fun newWriter(): CharacteristicValueWriter {
        val charWriter = CharacteristicValueWriterImpl(writer, mtu) {
            gatt.releaseUsage()
        }

        gatt.addUsage()
        return charWriter
    }

    /**
     * This sends a fresh copy of bytes fromIndex until toIndex. For example, with a 45-byte chunk
     * split at 20 and 40, only the range 40 to 45 uses WRITE_TYPE_DEFAULT. The result is always
     * false.
     */
    internal fun writeValue(dataWriter: DataWriter, data: DataChunk, fromIndex: Int, toIndex: Int): Boolean {
        //Write with response only for last chunk of data (data.size == toIndex)
        var writeType = if (data.size == toIndex) {
            WRITE_TYPE_DEFAULT
        } else {
            WRITE_TYPE_NO_RESPONSE
        }

        gatt.writeData(characteristic, data.copyOfRange(fromIndex, toIndex), writeType)
        return false
    }

    override fun close() {
        writer.close()
    }

    override fun deliverError(error: Throwable) {
        writer.error(error)
    }

    override fun deliverValue(value: ByteArray) {
        throw AssertionError("Should never be called")
    }

    override fun deliverWriteFinished() {
        writer.verify()
    }

    override val uuid: UUID = characteristic.uuid
}
