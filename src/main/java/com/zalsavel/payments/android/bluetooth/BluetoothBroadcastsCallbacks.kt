/*
 * The events that the broadcast receiver reports: adapter on and off, bond and link changes, found
 * devices, finished discovery and discovered services, each keyed by device address or device.
 */
package com.zalsavel.payments.android.bluetooth

import android.bluetooth.BluetoothDevice

/**
 * What [BluetoothBroadcastsReceiver] reports from the system's Bluetooth broadcasts.
 */
interface BluetoothBroadcastsCallbacks {
    fun onBluetoothTurningOff()
    fun onBluetoothTurningOn()
    fun onBondStateChanged(address: String, bondState: Int)
    /**
     * The name is never null (it falls back to an empty string), while rssi is null when the
     * broadcast has no signal strength.
     */
    fun onDeviceFound(device: BluetoothDevice, name: String, rssi: Short?)
    fun onLinkStateChanged(address: String, connectionState: Int)
    fun onScanFinished()
    fun onServicesDiscovered(address: String)
}
