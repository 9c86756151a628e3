/*
 * Receives the GATT callbacks already unpacked. Characteristic events carry the owning service,
 * the characteristic UUID and the value instead of the platform characteristic object, so the
 * receiver can route by UUID.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import java.util.UUID

/**
 * The GATT callbacks as [GattCallbackWrapper] hands them on, on the connection's own thread.
 */
interface GattConnectionCallbacks {
    fun onCharacteristicChanged(service: BluetoothGattService?, uuid: UUID?, value: ByteArray?)
    /**
     * status is the platform GATT status code; service, uuid and value are all nullable, so
     * receivers must handle a missing one.
     */
    fun onCharacteristicRead(status: Int, service: BluetoothGattService?, uuid: UUID?, value: ByteArray?)
    fun onCharacteristicWrite(status: Int, service: BluetoothGattService?, uuid: UUID?, value: ByteArray?)
    fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int)
    fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int)
    fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int)
}
