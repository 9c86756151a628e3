/*
 * Turns each transaction transition, made of the old state, the new state and the action that
 * caused it, into analytics calls. Most checks fire only on the edge where a state is entered, so
 * staying in one state does not report twice. Herd receives the start, the completion and at most
 * one failure per failed transaction. The detailed reporter receives per-step events, plus one
 * failure cause chosen from the failure reason, the action and the state the transaction failed
 * from.
 */
package com.zalsavel.android.qrc.analytics

import com.zalsavel.android.qrc.network.QrcSocket
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import com.zalsavel.android.qrc.transaction.QrcTransactionInternal

internal class TransactionAnalyticsAdapterImpl(
    private val reporter: TransactionAnalyticsReporter,
    private val herd: HerdAnalyticsReporter
) : TransactionAnalyticsAdapter {

    override fun map(
        old: QrcTransactionInternal.State,
        state: QrcTransactionInternal.State,
        action: QrcTransactionInternal.Action
    ) {

        // Leaving Initial for any state counts as the transaction start. It also sets the Herd
        // start time, which every later Herd event needs before it sends.
        if (old is QrcTransactionInternal.State.Initial && state !is QrcTransactionInternal.State.Initial) {
            reporter.reportInitTransaction()
            herd.reportPaymentStat()
        }
        if (old !is QrcTransactionInternal.State.HasSocket.Scanned && state is QrcTransactionInternal.State.HasSocket.Scanned) {
            reporter.reportQrCodeScanned()
        }
        if (old !is QrcTransactionInternal.State.HasSocket.Processed && state is QrcTransactionInternal.State.HasSocket.Processed) {
            reporter.reportPaymentConfirmed()
        }
        // A move from any socket substate to FetchingResult means the socket phase is over.
        if (old is QrcTransactionInternal.State.HasSocket && state is QrcTransactionInternal.State.FetchingResult) {
            reporter.reportWebSocketCompleted()
        }

        if (old !is QrcTransactionInternal.State.Completed && state is QrcTransactionInternal.State.Completed) {
            reporter.reportFetchPaymentInfoSucceed(state.payment.type)
            herd.reportPaymentCompleted()
        }
        // Reasons that have their own reporter call are matched first. Any other reason is
        // reported according to the state the transaction failed from.
        if (old !is QrcTransactionInternal.State.Failed && state is QrcTransactionInternal.State.Failed) {
            // Set once a websocket error has already been sent to herd
            var isHandled = false
            when (state.reason) {
                is QrcTransactionFailureReason.Timeout -> {
                    reporter.reportWebSocketTimeout()
                }
                is QrcTransactionFailureReason.CancelledByBuyer -> {
                    reporter.reportCancelledByBuyer()
                }
                is QrcTransactionFailureReason.CancelledByMerchant -> {
                    reporter.reportCancelledByMerchant()
                }
                is QrcTransactionFailureReason.LocationFetchFailed -> {
                    reporter.reportNoLocationAvailable()
                }
                is QrcTransactionFailureReason.BelowMinimum -> {
                    reporter.reportBelowMinimum()
                }
                is QrcTransactionFailureReason.AboveMaximum -> {
                    reporter.reportAboveMaximum()
                }
                else -> {
                    if (old is QrcTransactionInternal.State.HasSocket) {
                        // Only a socket Error event carries a message. The message goes to both
                        // reporters and marks the failure as already sent to Herd.
                        if (action is QrcTransactionInternal.Action.SocketStateChanged.Event) {
                            if (action.event is QrcSocket.EventIn.Error) {
                                herd.reportWebSocketFailed(action.event.message)
                                reporter.reportWebSocketError(action.event.message)
                                isHandled = true
                            }
                        }
                        // A closed socket reports an error with no message and leaves the Herd
                        // failure to the post-scan check below.
                        if (action is QrcTransactionInternal.Action.SocketStateChanged.Closed) {
                            reporter.reportWebSocketError()
                        }
                    }
                    if (old is QrcTransactionInternal.State.FetchingResult) {
                        reporter.reportFetchPaymentInfoFailed(state.reason)
                    }
                    if (old is QrcTransactionInternal.State.FetchingUrl) {
                        reporter.reportInitTransactionFailed(state.reason)
                    }
                }
            }
            // For example, a Timeout from Scanned sends a Herd failure, but a Timeout from
            // Connecting sends none. A socket Error from Connecting has already reached Herd
            // above, so it is not sent again.
            if (!isHandled && isPostScan(old)) {
                herd.reportPaymentFailed(state.reason)
            }
        }
    }
}
