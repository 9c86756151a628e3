/*
 * Adds writing to the readable characteristic through a shared writer built from writeValue. Each
 * new writer adds one connection usage and carries a lambda that releases one. Errors and close
 * reach both the writer and the inherited read buffer, and write completion calls the writer's
 * verify.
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

internal class ReadableWritableBleCharacteristic(private val gatt: GattConnection,
                                                 private val characteristic: BluetoothGattCharacteristic,
                                                 factory: BuffersFactory,
                                                 private val mtu: Int = 20) : ReadableBleCharacteristic(gatt, characteristic, factory), WritableCharacteristic {
    private val writer = factory.sharedWriter(this::writeValue)

    override fun newWriter(): CharacteristicValueWriter {
        val charWriter = CharacteristicValueWriterImpl(writer, mtu) {
            gatt.releaseUsage()
        }

        // The writer is built before addUsage, so a failure in its construction leaves the usage
        // count untouched.
        gatt.addUsage()
        return charWriter
    }

    /**
     * This sends a fresh copy of bytes fromIndex until toIndex. For example, with a 50-byte chunk
     * written in pieces ending at 20, 40 and 50, only the piece ending at 50 uses
     * WRITE_TYPE_DEFAULT. The result is false on every path.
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
        super.close()
    }

    override fun deliverError(error: Throwable) {
        writer.error(error)
        super.deliverError(error)
    }

    override fun deliverWriteFinished() {
        writer.verify()
    }
}
