/*
 * Gives the adapter's companion a factory that joins a transaction reporter and a Herd reporter
 * into the default implementation. Also classifies whether a transaction state comes after the QR
 * code was scanned.
 */
package com.zalsavel.android.qrc.analytics

import com.zalsavel.android.qrc.transaction.QrcTransactionInternal

fun TransactionAnalyticsAdapter.Companion.create(
    reporter: TransactionAnalyticsReporter,
    herd: HerdAnalyticsReporter
): TransactionAnalyticsAdapter {
    return TransactionAnalyticsAdapterImpl(reporter, herd)
}

/**
 * True for Scanned, Processed, FetchingUrl, FetchingResult and Completed, and false for the other
 * states. With no else branch, every new state subtype must be listed here before this compiles.
 */
internal fun isPostScan(state: QrcTransactionInternal.State) = when (
    state) {
    is QrcTransactionInternal.State.Failed -> false
    is QrcTransactionInternal.State.HasSocket.Subscribed -> false
    is QrcTransactionInternal.State.HasSocket.Subscribing -> false
    is QrcTransactionInternal.State.HasSocket.Connecting -> false
    is QrcTransactionInternal.State.Initial -> false
    is QrcTransactionInternal.State.Completed -> true
    is QrcTransactionInternal.State.FetchingResult -> true
    is QrcTransactionInternal.State.FetchingUrl -> true
    is QrcTransactionInternal.State.HasSocket.Processed -> true
    is QrcTransactionInternal.State.HasSocket.Scanned -> true
}
