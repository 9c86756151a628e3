/*
 * Starts and stops a Bluetooth LE scan on the default adapter through a platform ScanCallback.
 * start returns false when there is no adapter, it is disabled, or it has no LE scanner, and
 * returns true once startScan is called. stop does nothing in those same cases.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.bluetooth

internal class PlatformScannerWrapperV21Impl : PlatformScannerWrapperV21 {
    override fun start(filter: ScanFilter?, settings: ScanSettings, callback: ScanCallback): Boolean {
        val deviceAdapter = BluetoothAdapter.getDefaultAdapter() ?: return false

        if (!deviceAdapter.isEnabled) {
            return false
        }

        // The caller's filter is passed on only when the adapter supports offloaded filtering.
        // Otherwise, or when no filter is given, startScan receives null and scans unfiltered.
        var filters = if (deviceAdapter.isOffloadedFilteringSupported) {
            if (filter != null) {
                listOf(filter)
            } else {
                Log.bluetooth.w("LE scanner started without filters. It may slowdown scanning")
                null
            }
        } else {
            null
        }

        val scanner = deviceAdapter.bluetoothLeScanner ?: return false

        scanner.startScan(filters, settings, callback)
        return true
    }

    override fun stop(callback: ScanCallback) {
        val deviceAdapter = BluetoothAdapter.getDefaultAdapter()
        if (deviceAdapter != null && deviceAdapter.isEnabled) {
            deviceAdapter.bluetoothLeScanner?.stopScan(callback)
        }
    }
}
