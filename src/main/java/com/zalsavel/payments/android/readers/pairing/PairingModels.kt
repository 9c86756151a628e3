package com.zalsavel.payments.android.readers.pairing

import android.bluetooth.BluetoothDevice
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.bluetooth.ScanResult
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel

/**
 * A reader found by a scan. displayName is the name without the vendor prefix.
 */
data class Device(
    val name: String,
    val color: ReaderColor,
    val displayName: String,
    val address: String,
    val rssi: Short,
    val isPowerOn: Boolean
)

/**
 * A model the user may pair, with the readers of it found so far.
 */
class AvailableModel(val readerModel: ReaderModel, val detected: List<Device>) {
    override fun toString() = "AvailableModel($readerModel, ${detected.size})"
}

/**
 * How the readers of one model are scanned for and recognised.
 */
interface ReaderScannerConfiguration {
    val readerModel: ReaderModel
    val scannerSettings: ScannerSettings
    fun isDesiredModel(scanResult: ScanResult): Boolean
    fun isPowerOn(scanResult: ScanResult): Boolean
}

/**
 * A BLE reader's peripheral with the name and colour it was found under, and the Bluetooth it
 * belongs to.
 */
internal class NamedPeripheral(val bluetooth: Bluetooth, val peripheral: Peripheral, val name: String, val color: ReaderColor)

internal fun Bluetooth.peripheral(address: String, name: String, color: ReaderColor) =
    NamedPeripheral(this, peripheral(address, BluetoothDevice.DEVICE_TYPE_LE), name, color)
