/*
 * Runs a 20-second Bluetooth Low Energy scan filtered to one service UUID and hands each device it
 * finds to the listener. startSearch takes the default adapter and uses the ScanCallback scanner.
 * The LeScanCallback path works the same way. Each path starts scanning and then schedules its own
 * stop on a new Timer thread. That stop uses the same callback object and reports
 * onSearchEnded(1).
 */
package com.brarilio.transport.controllers.finder.bluetooth.legacyScanner

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.ParcelUuid
import android.util.Log
import com.brarilio.transport.controllers.finder.bluetooth.ScannerListener
import com.sumup.reader.core.pinplus.transport.BtSmartAirTransport
import java.util.Timer
import java.util.TimerTask

class LegacyScanner {
    var listener: ScannerListener? = null

    fun startSearch() {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        startNewLegacyScanner(bluetoothAdapter)
    }

    private fun startOldLegacyScanner(bluetoothAdapter: BluetoothAdapter) {
        val callback = object : BluetoothAdapter.LeScanCallback {


            // Device scan callback.
            override fun onLeScan(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
                Log.i("BleDev", "New device ${device?.address} ${device?.name}")
                // A null device returns early, so the listener only ever gets a non-null device.
                listener?.onNewDevice(device ?: return)
            }
        }

        // Only devices that advertise this service UUID are reported.
        bluetoothAdapter.startLeScan(arrayOf(BtSmartAirTransport.AIR_PIN_SERVICE_UUID), callback)

        // The stop must get this same callback instance, or the adapter cannot match it to this
        // scan.
        scheduleSearchEnd(bluetoothAdapter, callback)
    }

    private fun startNewLegacyScanner(bluetoothAdapter: BluetoothAdapter) {
        val callback = object : ScanCallback() {
            override fun onScanResult(callbackType: Int, result: ScanResult?) {
                Log.i("BleDev", "New device ${result?.device?.address} ${result?.device?.name}")
                super.onScanResult(callbackType, result)
                // A result without a device is dropped before the listener is called.
                listener?.onNewDevice(result?.device ?: return)
            }
        }

        // Low-latency mode scans most aggressively, which suits the short fixed window.
        val settings = ScanSettings.Builder()
                .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
                .build()

        val filter = ScanFilter.Builder()
                .setServiceUuid(ParcelUuid(BtSmartAirTransport.AIR_PIN_SERVICE_UUID))
                .build()
        // The filter list limits results to devices that advertise the service UUID.
        bluetoothAdapter.bluetoothLeScanner.startScan(listOf(filter), settings, callback)

        scheduleSearchEnd(bluetoothAdapter, callback)
    }

    /**
     * This overload stops the scan through bluetoothLeScanner, matching how startNewLegacyScanner
     * started it.
     */
    private fun scheduleSearchEnd(bluetoothAdapter: BluetoothAdapter, callback: ScanCallback) {
        val task = object : TimerTask() {
            override fun run() {
                bluetoothAdapter.bluetoothLeScanner.stopScan(callback)
                listener?.onSearchEnded(1)
            }
        }

        // The delay is in milliseconds, so 20_000 is 20 seconds.
        Timer().schedule(task, 20_000)
    }

    private fun scheduleSearchEnd(bluetoothAdapter: BluetoothAdapter, callback: BluetoothAdapter.LeScanCallback) {
        val task = object : TimerTask() {
            override fun run() {
                bluetoothAdapter.stopLeScan(callback)
                listener?.onSearchEnded(1)
            }
        }

        Timer().schedule(task, 20_000)
    }
}
