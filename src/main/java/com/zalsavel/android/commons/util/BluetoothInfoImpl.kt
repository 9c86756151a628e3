/*
 * Answers Bluetooth queries through the default adapter, giving null or false when the device has
 * no adapter.
 */
package com.zalsavel.android.commons.util

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice

internal class BluetoothInfoImpl : BluetoothInfo {

    override fun device(address: String): BluetoothDevice? =
        BluetoothAdapter.getDefaultAdapter()?.getRemoteDevice(address)

    override fun isEnabled(): Boolean = BluetoothAdapter.getDefaultAdapter()?.isEnabled ?: false
}
