/*
 * Runs a purchase on a pinpad in two ordered calls: start the transaction with the purchase, then
 * read its payment result.
 */
package usecases.transactions.purchase

import communication.IPinpad
import communication.confirmations.readPaymentResult
import communication.confirmations.startTransaction
import protocol.requests.Transaction
import usecases.IUseCase
import usecases.transactions.PaymentResult

class PurchaseUseCase(private val purchase: Transaction.Purchase) : IUseCase<PaymentResult> {

    override fun run(pinpad: IPinpad): PaymentResult {
        pinpad.startTransaction(purchase)
        // The result is matched by the purchase's own messageId.
        return pinpad.readPaymentResult(purchase.messageId)
    }

}
