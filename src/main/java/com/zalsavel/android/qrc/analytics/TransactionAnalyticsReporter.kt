/*
 * Declares the analytics events of a QR-code payment flow, from the info screen and QR generation
 * through the socket, scan, confirmation and result fetch. It also has one call for each failure
 * cause. The empty companion object gives extension functions a receiver.
 */
package com.zalsavel.android.qrc.analytics

import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason

interface TransactionAnalyticsReporter {
    fun reportInfoScreenOpen()

    fun reportInfoScreenClosed()

    fun reportQrCodeGenerated()

    fun reportQrCodeGenerationFailed()

    fun reportInitWebSocketFailed(reason: QrcTransactionFailureReason)

    fun reportInitTransaction()

    fun reportInitTransactionFailed(reason: QrcTransactionFailureReason)

    fun reportQrCodeScanned()

    fun reportPaymentConfirmed()

    fun reportWebSocketCompleted()

    /**
     * The adapter passes the completed payment's type here.
     */
    fun reportFetchPaymentInfoSucceed(type: String)

    fun reportFetchPaymentInfoFailed(reason: QrcTransactionFailureReason)

    fun reportWebSocketTimeout()

    fun reportCancelledByBuyer()

    fun reportCancelledByMerchant()

    fun reportNoLocationAvailable()

    fun reportBelowMinimum()

    fun reportAboveMaximum()

    /**
     * Defaults to null, so a plain socket close can report without a message.
     */
    fun reportWebSocketError(webSocketError: String? = null)

    companion object
}
