/*
 * Binds the shared scan queue to the platform LE scanner through a wrapper. startScanner and
 * stopScanner start and stop it with one shared callback and fixed settings. The callback posts
 * each result or failure onto eventsLoop, where the base class queues it for consumers.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.bluetooth.BluetoothController
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.bluetooth.bluetoothScanner
import java.io.IOException

internal class BleScannerImpl(
    bluetooth: BluetoothController,
    eventsLoop: EventsLoop,
    private val scanner: PlatformScannerWrapperV21 = PlatformScannerWrapperV21Impl(),
    platform: Platform,
    private val settings: ScanSettings = createScanSettings(platform.info)
) : BleScanner(bluetooth, eventsLoop, platform.clock) {

    private val callback = object : ScanCallback() {
        override fun onScanFailed(errorCode: Int) {
            // A scan already running under this callback is not treated as a failure; other codes
            // become an IOException that every open scanner receives.
            if (errorCode != SCAN_FAILED_ALREADY_STARTED) {
                eventsLoop.post {
                    onBleScanFailed(IOException("Scan failed with code: $errorCode"))
                }
            }
        }

        override fun onScanResult(callbackType: Int, result: ScanResult?) {
            if (result != null) {
                // First and all-match results both count as found; other callback types are
                // ignored.
                when (callbackType) {
                    ScanSettings.CALLBACK_TYPE_ALL_MATCHES,
                    ScanSettings.CALLBACK_TYPE_FIRST_MATCH -> {

                        eventsLoop.post {
                            onBleDeviceFound(ScanResultImpl(result))
                        }
                    }
                    ScanSettings.CALLBACK_TYPE_MATCH_LOST -> {
                        // Lost results without a device are dropped.
                        if (result.device != null) {
                            eventsLoop.post {
                                onBleDeviceLost(ScanResultImpl(result))
                            }
                        }
                    }
                }
            }
        }
    }

    override fun startScanner(filter: ScannerSettings?): Boolean {
        // A null filter starts an unfiltered scan; otherwise the hardware filter comes from
        // toScanFilter.
        return if (scanner.start(filter?.toScanFilter(), settings, callback)) {
            Log.bluetoothScanner.d("LE scanner started")
            true
        } else {
            Log.bluetoothScanner.e("Error starting LE scanner")
            false
        }
    }

    override fun stopScanner() {
        scanner.stop(callback)
        Log.bluetoothScanner.d("LE scanner stopped")
    }
}
