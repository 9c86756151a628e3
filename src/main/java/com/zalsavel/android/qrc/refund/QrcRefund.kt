package com.zalsavel.android.qrc.refund

import com.zalsavel.android.qrc.model.QrcPayment

/** Refunds QR-code payments found by their reference. */
interface QrcRefundManager {
    /** Refunds the payment [paymentReference]; [refundReference] identifies the refund. */
    fun refundPayment(
        paymentReference: String,
        refundReference: String,
        refundType: RefundType,
        onSuccess: (QrcPayment) -> Unit,
        onFailure: (RefundFailureReason) -> Unit
    )

    fun retrievePayment(
        paymentReference: String,
        onSuccess: (QrcPayment) -> Unit,
        onFailure: (RetrieveFailureReason) -> Unit
    )

    companion object
}

/** How much to refund: all of the payment, or [Partial.amount] in minor units. */
sealed class RefundType {
    object Full : RefundType()
    class Partial(val amount: Long) : RefundType()
}

/** Why a refund failed. */
sealed class RefundFailureReason {
    class NotAuthenticated : RefundFailureReason()
    class NotAuthorized : RefundFailureReason()
    class AlreadyRefunded : RefundFailureReason()
    class NotFound : RefundFailureReason()
    class AmountTooHigh : RefundFailureReason()
    class PartialRefundNotSupported : RefundFailureReason()
    class InsufficientFunds : RefundFailureReason()
    class RefundExpired : RefundFailureReason()
    class TechnicalError : RefundFailureReason()
    class NetworkError : RefundFailureReason()
    class Failed : RefundFailureReason()

    override fun toString(): String = javaClass.simpleName
}

/** Why a payment could not be retrieved for a refund. */
sealed class RetrieveFailureReason {
    class NotAuthenticated : RetrieveFailureReason()
    class NotAuthorized : RetrieveFailureReason()
    class NotFound : RetrieveFailureReason()
    class TechnicalError : RetrieveFailureReason()
    class NetworkError : RetrieveFailureReason()

    override fun toString(): String = javaClass.simpleName
}
