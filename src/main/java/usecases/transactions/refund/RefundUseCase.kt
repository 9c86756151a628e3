/*
 * Runs a refund on a pinpad in two ordered calls: start the transaction with the refund, then read
 * its payment result.
 */
package usecases.transactions.refund

import communication.IPinpad
import communication.confirmations.readPaymentResult
import communication.confirmations.startTransaction
import protocol.requests.Transaction
import usecases.IUseCase
import usecases.transactions.PaymentResult

class RefundUseCase(private val refund: Transaction.Refund) :
        IUseCase<PaymentResult> {

    override fun run(pinpad: IPinpad): PaymentResult {
        pinpad.startTransaction(refund)
        // The result is matched by the refund's own messageId.
        return pinpad.readPaymentResult(refund.messageId)
    }
}
