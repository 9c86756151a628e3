/*
 * Adds writing to the streaming characteristic, passing repeatLast straight to
 * StreamableBleCharacteristic. Writes go through a shared writer built from writeValue, and each
 * new writer adds one connection usage and carries a lambda that releases one. Close and errors
 * reach the writer before the inherited handling, while write completion only calls the writer's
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

internal class StreamableWritableBleCharacteristic(private val gatt: GattConnection,
                                                   private val characteristic: BluetoothGattCharacteristic,
                                                   factory: BuffersFactory,
                                                   repeatLast: Boolean,
                                                   private val mtu: Int = 20) : StreamableBleCharacteristic(gatt, characteristic, factory, repeatLast), WritableCharacteristic, BleCharacteristic {
    private val writer = factory.sharedWriter(this::writeValue)

    override fun newWriter(): CharacteristicValueWriter {
        val charWriter = CharacteristicValueWriterImpl(writer, mtu) {
            gatt.releaseUsage()
        }

        gatt.addUsage()
        return charWriter
    }

    internal fun writeValue(dataWriter: DataWriter, data: DataChunk, fromIndex: Int, toIndex: Int): Boolean {
        // Only the piece ending at data.size asks for a response. With a 30-byte chunk split at
        // 20, the range 0 to 20 goes as WRITE_TYPE_NO_RESPONSE and 20 to 30 as WRITE_TYPE_DEFAULT.
        val writeType = if (data.size == toIndex) {
            WRITE_TYPE_DEFAULT
        } else {
            WRITE_TYPE_NO_RESPONSE
        }

        gatt.writeData(characteristic, data.copyOfRange(fromIndex, toIndex), writeType)
        // The result is false on every path.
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
