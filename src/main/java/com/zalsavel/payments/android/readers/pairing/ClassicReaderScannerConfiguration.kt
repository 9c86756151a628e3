/*
 * Configures classic Bluetooth scanning for a reader model, matching devices by name prefix and
 * device class and treating every match as powered on.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.bluetooth.ScanResult
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.bluetooth.ScannerType
import com.zalsavel.payments.android.readers.core.ReaderModel

internal class ClassicReaderScannerConfiguration(override val readerModel: ReaderModel,
                                                 private val bluetoothClass: Int) : ReaderScannerConfiguration {
    override val scannerSettings = ScannerSettings.Builder(ScannerType.Classic).build()

    override fun isDesiredModel(scanResult: ScanResult): Boolean {
        // A null name or null class makes its check false, so such results are rejected.
        return scanResult.name?.startsWith("zalsaVel") == true && scanResult.bluetoothClass?.deviceClass == bluetoothClass
    }

    override fun isPowerOn(scanResult: ScanResult): Boolean = true
}
