/*
 * One device as a scan reports it: its address, signal strength, manufacturer data and service
 * UUIDs, with an optional class and name.
 */
package com.zalsavel.payments.android.bluetooth

import android.bluetooth.BluetoothClass
import android.util.SparseArray
import java.util.UUID

interface ScanResult {
    val bluetoothClass: BluetoothClass?
    val name: String?
    val address: String
    val rssi: Short
    val manufacturerData: SparseArray<ByteArray>
    val services: List<UUID>
}
