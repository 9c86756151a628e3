package com.zalsavel.android.qrc.refund

import android.os.Parcelable
import com.zalsavel.android.qrc.model.QrcPayment
import kotlinx.parcelize.Parcelize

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
sealed class RefundFailureReason : Parcelable {
    @Parcelize
    class NotAuthenticated : RefundFailureReason()
    @Parcelize
    class NotAuthorized : RefundFailureReason()
    @Parcelize
    class AlreadyRefunded : RefundFailureReason()
    @Parcelize
    class NotFound : RefundFailureReason()
    @Parcelize
    class AmountTooHigh : RefundFailureReason()
    @Parcelize
    class PartialRefundNotSupported : RefundFailureReason()
    @Parcelize
    class InsufficientFunds : RefundFailureReason()
    @Parcelize
    class RefundExpired : RefundFailureReason()
    @Parcelize
    class TechnicalError : RefundFailureReason()
    @Parcelize
    class NetworkError : RefundFailureReason()
    @Parcelize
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
