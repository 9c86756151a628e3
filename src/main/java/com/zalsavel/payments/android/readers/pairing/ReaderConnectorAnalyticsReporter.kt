/*
 * Turns each pairing session state change into analytics reports tagged with the session id.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.readers.core.ReaderCapabilities

/**
 * Reports the steps of a pairing session from its state changes.
 */
internal interface ReaderConnectorAnalyticsReporter {
    fun report(old: ReaderSettings.State, state: ReaderSettings.State)

    companion object {
        // Models are reported by their backend identifier. The capabilities are fixed here, and
        // ReaderModel.identifier ignores them anyway.
        fun create(sessionId: String, analytics: Analytics): ReaderConnectorAnalyticsReporter =
            ReaderConnectorAnalyticsReporterImpl(
                sessionId,
                { model -> model.identifier(ReaderCapabilities(contact = true, contactless = true, barcode = false, gucr = false, openEmv = false)) },
                analytics
            )
    }
}
