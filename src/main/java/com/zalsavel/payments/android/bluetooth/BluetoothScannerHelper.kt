package com.zalsavel.payments.android.bluetooth

import android.bluetooth.BluetoothDevice

/**
 * One per scanner type: hands out scanners and takes the platform's discovery reports.
 */
interface BluetoothScannerHelper {
    fun newScanner(settings: ScannerSettings): BluetoothScanner
    fun onDeviceFound(device: BluetoothDevice, rssi: Short)
    fun onScanStopped()
}
