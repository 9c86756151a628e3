/*
 * Starts and stops a platform LE scan; stop takes the same callback object that start received.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.le.ScanCallback
import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings

interface PlatformScannerWrapperV21 {
    fun start(filter: ScanFilter?, settings: ScanSettings, callback: ScanCallback): Boolean
    fun stop(callback: ScanCallback)
}
