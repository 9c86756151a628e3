/*
 * Finds devices with classic Bluetooth discovery. It first reports every bonded device, then
 * starts discovery and registers the shared receiver for ACTION_FOUND broadcasts. A 20-second
 * timer then cancels discovery, unregisters that same receiver and reports onSearchEnded(0). If
 * discovery does not start, no receiver is registered and the search ends at once with code 0.
 */
package com.brarilio.transport.controllers.finder.bluetooth.modernScanner

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.brarilio.transport.controllers.finder.bluetooth.ScannerListener
import java.util.Timer
import java.util.TimerTask

class ModernScanner {
    var listener: ScannerListener? = null

    val receiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) {
            // Broadcasts without a device extra are skipped.
            intent?.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE)?.let { device ->
                listener?.onNewDevice(device)
            }
        }
    }

    fun startSearch(context: Context) {
        val bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()

        // Paired devices are reported even if they are not in range right now.
        for (device in bluetoothAdapter.bondedDevices) {
            listener?.onNewDevice(device)
        }

        if (bluetoothAdapter.startDiscovery()) {

            try {
                context.registerReceiver(receiver, IntentFilter(BluetoothDevice.ACTION_FOUND))
            } catch (exception: Exception) {
                // registration failures are ignored
            }

            scheduleSearchEnd(bluetoothAdapter, context)

        } else {
            // startDiscovery returned false, so there is nothing to wait for.
            listener?.onSearchEnded(0)
        }
    }

    private fun scheduleSearchEnd(bluetoothAdapter: BluetoothAdapter, context: Context) {
        val task = object : TimerTask() {
            override fun run() {
                bluetoothAdapter.cancelDiscovery()
                try {
                    // Unregistering a receiver that was never registered throws, so failures here
                    // are swallowed.
                    context.unregisterReceiver(receiver)
                } catch (e: Exception) {}
                listener?.onSearchEnded(0)
            }
        }

        Timer().schedule(task, 20_000)
    }
}
