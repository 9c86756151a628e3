/*
 * Moves every GATT callback off the thread BluetoothGatt calls it on and onto the given Handler's
 * thread, then forwards it to GattConnectionCallbacks. All callbacks are posted to the same
 * Handler, so they reach the target in arrival order and run one at a time on its looper. Logging,
 * where present, happens before posting, on the calling thread. Nullable arguments are passed on
 * unchecked.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.os.Handler
import com.zalsavel.android.commons.util.Log

class GattCallbackWrapper(private val handler: Handler, private val callback: GattConnectionCallbacks) : BluetoothGattCallback() {
    override fun onCharacteristicChanged(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?) {
        Log.bluetoothGattWrapper.d("Characteristic changed: ${characteristic?.uuid} device: ${gatt?.device?.address}")
        // Read before posting so that the forwarded bytes are the ones present during this
        // callback, not whatever characteristic.value holds once the handler runs the task.
        val value = characteristic?.value

        handler.post {
            callback.onCharacteristicChanged(characteristic?.service, characteristic?.uuid, value)
        }
    }

    override fun onCharacteristicRead(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        val value = characteristic?.value

        handler.post {
            // Status comes first here, unlike in BluetoothGattCallback's signature. The service is
            // taken from the characteristic, so a null characteristic yields a null service, UUID
            // and value.
            callback.onCharacteristicRead(status, characteristic?.service, characteristic?.uuid, value)
        }
    }

    override fun onCharacteristicWrite(gatt: BluetoothGatt?, characteristic: BluetoothGattCharacteristic?, status: Int) {
        val value = characteristic?.value

        handler.post {
            callback.onCharacteristicWrite(status, characteristic?.service, characteristic?.uuid, value)
        }
    }

    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        Log.bluetoothGattWrapper.d("New connection state for [${gatt?.device?.address}] state: $newState, status $status")

        handler.post {
            callback.onConnectionStateChange(gatt, status, newState)
        }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
        Log.bluetoothGattWrapper.d("Descriptor updated: ${descriptor?.uuid} device: ${gatt?.device?.address}")
        handler.post {
            callback.onDescriptorWrite(gatt, descriptor, status)
        }
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        Log.bluetoothGattWrapper.d("Services discovered: $status device: ${gatt?.device?.address}")
        handler.post {
            callback.onServicesDiscovered(gatt, status)
        }
    }
}
