/*
 * Describes a classic Bluetooth peripheral that can be bonded and is told of link state changes
 * and finished service discovery. Its companion builds the implementation.
 */
package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothDevice
import com.zalsavel.android.commons.util.BluetoothInfo
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BluetoothController
import com.zalsavel.payments.android.bluetooth.BondResult
import com.zalsavel.payments.android.bluetooth.BondingLock
import com.zalsavel.payments.android.bluetooth.Peripheral
import java.util.concurrent.TimeUnit

interface ClassicPeripheral : Peripheral {
    /**
     * Takes a time limit for bonding and returns the outcome as a BondResult.
     */
    fun bond(timeout: Long, timeUnit: TimeUnit): BondResult
    fun onLinkStateChanged(state: Int)
    fun onServicesDiscovered()

    companion object {
        // Service discovery gets 30 seconds; the unit is passed as TimeUnit.SECONDS below.
        private const val DISCOVERY_TIMEOUT_SECONDS = 30L

        // Makes a BondingLock for this device and controller and runs the peripheral on the shared
        // Bluetooth events loop.
        internal fun create(
            bluetoothController: BluetoothController,
            bluetooth: BluetoothInfo,
            device: BluetoothDevice,
            serviceFactory: ServiceFactory
        ): ClassicPeripheral = ClassicPeripheralImpl(
            bluetoothController,
            bluetooth,
            device,
            serviceFactory,
            BondingLock.create(device, bluetoothController),
            DISCOVERY_TIMEOUT_SECONDS,
            TimeUnit.SECONDS,
            Bluetooth.eventsLoop
        )
    }
}
