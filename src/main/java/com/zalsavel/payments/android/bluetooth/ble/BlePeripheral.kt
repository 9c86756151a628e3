/*
 * Builds the BLE peripheral for one Bluetooth device. The factory hands the shared controller,
 * scanner, connection lock and the global Bluetooth events loop to BlePeripheralImpl. It also
 * gives it a GattConnectionFactory built for the same device and lock.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BluetoothController
import com.zalsavel.payments.android.bluetooth.BluetoothScannerHelper
import com.zalsavel.payments.android.bluetooth.ConnectionLock
import com.zalsavel.payments.android.bluetooth.Peripheral

interface BlePeripheral : Peripheral {
    companion object {
        /**
         * The same connectionLock instance goes to both the peripheral and its GATT connection
         * factory, so both work against one lock object.
         */
        internal fun create(
            context: Context,
            bluetoothController: BluetoothController,
            bleScanner: BluetoothScannerHelper,
            connectionLock: ConnectionLock,
            device: BluetoothDevice
        ): BlePeripheral = BlePeripheralImpl(
            bluetooth = bluetoothController,
            eventsLoop = Bluetooth.eventsLoop,
            device = device,
            scanner = bleScanner,
            connectionLock = connectionLock,
            gattConnectionFactory = GattConnectionFactory(context, device, connectionLock)
        )
    }
}
