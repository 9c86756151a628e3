package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.util.SparseArray
import com.zalsavel.payments.android.bluetooth.ScanResult
import java.util.UUID

/**
 * A device found by classic discovery. Discovery carries no advertisement, so there is no
 * manufacturer data, and services are those the device already told.
 */
internal class ClassicBluetoothScanResult(device: BluetoothDevice, override val rssi: Short) : ScanResult {
    override val bluetoothClass: BluetoothClass? = device.bluetoothClass
    override val name: String? = device.name
    override val address: String = device.address
    override val manufacturerData: SparseArray<ByteArray> = SparseArray()
    override val services: List<UUID> = device.uuids?.map { it.uuid } ?: emptyList()
}
