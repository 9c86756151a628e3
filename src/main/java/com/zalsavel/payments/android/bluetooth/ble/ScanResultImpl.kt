/*
 * Copies a platform LE scan result into the app's ScanResult. The name comes from the advertised
 * record first and the device second, and missing manufacturer data or service UUIDs become empty.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothClass
import android.util.SparseArray

import com.zalsavel.payments.android.bluetooth.ScanResult

import java.util.UUID

internal class ScanResultImpl(record: android.bluetooth.le.ScanResult) : ScanResult {
    override val bluetoothClass: BluetoothClass?
    override val name: String? = record.scanRecord?.deviceName ?: record.device?.name
    override val address: String
    override val rssi: Short
    override val manufacturerData: SparseArray<ByteArray>
    override val services: List<UUID>

    init {
        // A result with no device or address is rejected, which also makes device non-null for the
        // bluetoothClass read below.
        address = record.device?.address ?: throw IllegalArgumentException()
        rssi = record.rssi.toShort()
        bluetoothClass = record.device.bluetoothClass
        manufacturerData = record.scanRecord?.manufacturerSpecificData ?: SparseArray()
        services = record.scanRecord?.serviceUuids?.map { it.uuid } ?: emptyList()
    }
}
