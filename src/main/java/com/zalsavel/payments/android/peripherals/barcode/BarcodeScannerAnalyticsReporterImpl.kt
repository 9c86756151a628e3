/*
 * Sends an analytics event when a barcode scanner's state moves into BarcodeScanned, tagged with
 * the scanner id and the SDK version name.
 */
package com.zalsavel.payments.android.peripherals.barcode

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.peripherals.BuildConfig
import org.json.JSONObject

internal class BarcodeScannerAnalyticsReporterImpl(
    private val id: String,
    private val analytics: Analytics
) : BarcodeScannerAnalyticsReporter {
    override fun report(old: BarcodeScanner.State, state: BarcodeScanner.State) {
        // Fires only on the transition into BarcodeScanned, so consecutive BarcodeScanned states
        // produce a single event.
        if (old !is BarcodeScanner.State.BarcodeScanned && state is BarcodeScanner.State.BarcodeScanned) {
            val attributes = JSONObject()

            attributes.put("scannerId", id)
            attributes.put("sdkVersion", BuildConfig.VERSION_NAME)

            val event = Gdp.Event("Peripherals", "BarcodeScanner", "Background", "Scanned", attributes)
            analytics.dispatch(event)
        }
    }
}
