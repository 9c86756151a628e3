/*
 * Turns the reader transport's state stream into barcode scanner state. The scanner watches the
 * transport on the events loop and maps Disconnected and Ready to Disconnected and Connected. A
 * barcode-scan response becomes a scanned state followed at once by Connected. Each old and
 * current state pair that mutate receives is passed to the analytics reporter.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScanner
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerAnalyticsReporter
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_BARCODE_SCANNED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toBarcode

internal class DatecsReaderTouchV1Barcode(
        override val id: String,
        private val analyticsReporter: BarcodeScannerAnalyticsReporter,
        transport: ReaderTouchV1Transport,
        eventsLoop: EventsLoop,
        initialState: BarcodeScanner.State = BarcodeScanner.State.Disconnected
) : BarcodeScanner, StateObserver<ReaderTouchV1Transport.State> {

    /**
     * mutate is handed to the state as its change callback, so state changes made here can reach
     * analytics through it.
     */
    override val state = MutableState.create(initialState, this::mutate)

    init {
        // The observer is registered during construction, so tracking starts as soon as the
        // scanner exists. Until the first transport event, the scanner holds the given initial
        // state, which is Disconnected by default.
        transport.state.addObserver(this, eventsLoop)
    }

    private fun mutate(old: BarcodeScanner.State, current: BarcodeScanner.State) {
        analyticsReporter.report(old, current)
    }

    override fun onNext(value: ReaderTouchV1Transport.State) {
        when (value) {
            is ReaderTouchV1Transport.State.Disconnected -> state.update { BarcodeScanner.State.Disconnected }
            is ReaderTouchV1Transport.State.Ready -> state.update { BarcodeScanner.State.Connected }
            is ReaderTouchV1Transport.State.Received -> when (value.response.command) {
                // Only response command COMMAND_BARCODE_SCANNED is handled. Other received responses leave the
                // scanner state unchanged.
                COMMAND_BARCODE_SCANNED -> {
                    state.update { BarcodeScanner.State.BarcodeScanned(value.response.toBarcode()) }
                    // Dropping straight back to Connected makes BarcodeScanned a short-lived
                    // state, so each scan response shows up as its own change.
                    state.update { BarcodeScanner.State.Connected }
                }
            }
        }
    }
}
