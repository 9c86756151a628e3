/*
 * Configures Bluetooth Low Energy scanning for a reader model: scans are filtered by the given
 * service UUID, every result counts as the desired model, and power state is read from the
 * advertised manufacturer data.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.bluetooth.ScanResult
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.bluetooth.ScannerType
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.vendors.datecs.AdvertData
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderPowerState
import java.util.UUID

internal class BleReaderScannerConfiguration(override val readerModel: ReaderModel,
                                             service: UUID) : ReaderScannerConfiguration {

    override val scannerSettings = ScannerSettings.Builder(ScannerType.LowEnergy)
            .service(service)
            .build()

    override fun isDesiredModel(scanResult: ScanResult): Boolean {
        return true
    }

    override fun isPowerOn(scanResult: ScanResult): Boolean {
        val advertData = AdvertData.wrap(scanResult.manufacturerData)
        // If wrap returns null, the safe call yields null, which never equals PowerOn, so the
        // reader is reported as off.
        return advertData?.powerState == ReaderPowerState.PowerOn
    }
}
