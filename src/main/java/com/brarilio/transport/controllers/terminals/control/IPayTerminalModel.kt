package com.brarilio.transport.controllers.terminals.control

/**
 * A deferred request, told apart by type as a payment or a refund.
 */
interface IPayTerminalModel {
    data class PaymentModel(val amount: Double) : IPayTerminalModel
    data class RefundTransactionModel(val transactionId: String) : IPayTerminalModel
}
