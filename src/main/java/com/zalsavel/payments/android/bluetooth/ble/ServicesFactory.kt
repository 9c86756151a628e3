/*
 * Wraps a discovered GATT service as a BleService whose characteristics are built by the given
 * factory.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGattService

interface ServicesFactory {
    fun create(service: BluetoothGattService, factory: CharacteristicsFactory): BleService
}

internal class ServicesFactoryImpl : ServicesFactory {
    override fun create(service: BluetoothGattService, factory: CharacteristicsFactory): BleService =
        BleServiceImpl(service, factory)
}
