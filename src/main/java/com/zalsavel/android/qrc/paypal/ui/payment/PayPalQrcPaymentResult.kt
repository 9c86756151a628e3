/*
 * Defines the parcelable outcome of a PayPal or Venmo QR payment and the extension functions that
 * convert the shared QRC payment and failure types into it. A payment is mapped field by field.
 * Its type string matches "VENMO" ignoring case to become Venmo, and every other value, including
 * an empty one, becomes PayPal. Both transactionId and referenceNumber are taken from
 * details.transactionId and are null when details is null.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.os.Parcelable
import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.paypal.ui.PayPalQrcType
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import kotlinx.parcelize.Parcelize

/**
 * The result of the PayPal/Venmo Payment.
 */
@Parcelize
sealed class PayPalQrcPaymentResult : Parcelable {

    @Parcelize
    class Canceled : PayPalQrcPaymentResult() {
        /**
         * Each subclass appends its own name to the base string, so Canceled prints
         * "PayPalQrcPaymentResult#Canceled". Completed and Failed leave their payment or reason
         * out of the string.
         */
        override fun toString() = "${super.toString()}#Canceled"
    }

    @Parcelize
    class Completed(val payment: PayPalQrcPayment): PayPalQrcPaymentResult() {
        override fun toString() = "${super.toString()}#Completed"
    }

    @Parcelize
    class Failed(val reason: PayPalQrcPaymentFailureReason): PayPalQrcPaymentResult() {
        override fun toString() = "${super.toString()}#Failed"
    }

    /**
     * Base name that each subclass's toString picks up through super.
     */
    override fun toString() = "PayPalQrcPaymentResult"

    /**
     * An empty companion lets other code declare extension functions on
     * PayPalQrcPaymentResult.Companion.
     */
    companion object
}

/**
 * Map the [QrcPayment] to a [PayPalQrcPayment]
 */
fun QrcPayment.toPayPalQrcPayment(reference: String) =
    PayPalQrcPayment(
        type = type.toPaypalQrcType(),
        amount = amount,
        reference = reference,
        transactionId = details?.transactionId,
        referenceNumber = details?.transactionId)

/**
 * Map the [QrcTransactionFailureReason] to a [PayPalQrcPaymentFailureReason]
 */
fun QrcTransactionFailureReason.toPayPalQrcPaymentFailureReason(): PayPalQrcPaymentFailureReason {
    // The when is returned directly, so it must cover every reason. Backend, authentication and
    // product-description errors all collapse into TechnicalError. Buyer or merchant cancellation
    // throws AssertionError, so callers must handle cancellation before calling this. Limit
    // failures keep their amount, so BelowMinimum(amount) becomes the PayPal BelowMinimum with
    // that same amount.
    return when (this) {
        is QrcTransactionFailureReason.ActivationNotCompleted -> PayPalQrcPaymentFailureReason.ActivationNotCompleted()
        is QrcTransactionFailureReason.BackendError -> PayPalQrcPaymentFailureReason.TechnicalError()
        is QrcTransactionFailureReason.CancelledByBuyer -> throw AssertionError("Should not happen")
        is QrcTransactionFailureReason.CancelledByMerchant -> throw AssertionError("Should not happen")
        is QrcTransactionFailureReason.LocationFetchFailed -> PayPalQrcPaymentFailureReason.LocationFetchFailed()
        is QrcTransactionFailureReason.NetworkError -> PayPalQrcPaymentFailureReason.NetworkError()
        is QrcTransactionFailureReason.NotAuthenticated -> PayPalQrcPaymentFailureReason.TechnicalError()
        is QrcTransactionFailureReason.ProductWithoutDescription -> PayPalQrcPaymentFailureReason.TechnicalError()
        is QrcTransactionFailureReason.TechnicalError -> PayPalQrcPaymentFailureReason.TechnicalError()
        is QrcTransactionFailureReason.Timeout -> PayPalQrcPaymentFailureReason.Timeout()
        is QrcTransactionFailureReason.FeatureNotEnabled -> PayPalQrcPaymentFailureReason.FeatureNotEnabled()
        is QrcTransactionFailureReason.SellerDataError -> PayPalQrcPaymentFailureReason.SellerDataError()
        is QrcTransactionFailureReason.AboveMaximum -> PayPalQrcPaymentFailureReason.AboveMaximum(amount = amount)
        is QrcTransactionFailureReason.BelowMinimum -> PayPalQrcPaymentFailureReason.BelowMinimum(amount = amount)
    }
}

/**
 * Map the String to the [PayPalQrcType]
 */
fun String.toPaypalQrcType() = if (this.equals("VENMO", ignoreCase = true)) PayPalQrcType.Venmo else PayPalQrcType.PayPal
