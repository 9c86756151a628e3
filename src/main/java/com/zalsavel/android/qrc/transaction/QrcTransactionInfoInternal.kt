/*
 * Turns a payment type validator result into a transaction failure reason, keeping the amount for
 * the min and max cases and merging the other failures into a few shared reasons.
 */
package com.zalsavel.android.qrc.transaction

import com.torlatro.android.sdk.core.payment.PaymentTypeValidator

internal fun PaymentTypeValidator.Result.toQrcTransactionFailureReason(): QrcTransactionFailureReason {
    return when (this) {
        is PaymentTypeValidator.Result.Ok -> {
            // Ok is not a failure, so callers must rule out Ok before calling; passing Ok throws
            // AssertionError.
            throw AssertionError()
        }
        is PaymentTypeValidator.Result.BelowMinimum -> {
            QrcTransactionFailureReason.BelowMinimum(amount)
        }
        is PaymentTypeValidator.Result.AboveMaximum -> {
            QrcTransactionFailureReason.AboveMaximum(amount)
        }
        is PaymentTypeValidator.Result.EmptyConfigurationForPaymentType -> {
            // A missing configuration, whether for the payment type or the currency, is reported
            // the same way as not being authenticated.
            QrcTransactionFailureReason.NotAuthenticated
        }
        is PaymentTypeValidator.Result.EmptyConfigurationForCurrency -> {
            QrcTransactionFailureReason.NotAuthenticated
        }
        is PaymentTypeValidator.Result.NotAuthenticated -> {
            QrcTransactionFailureReason.NotAuthenticated
        }
        is PaymentTypeValidator.Result.EmptyMaximumAmount -> {
            // A missing minimum or maximum amount maps to TechnicalError rather than to an
            // amount-based reason.
            QrcTransactionFailureReason.TechnicalError
        }
        is PaymentTypeValidator.Result.EmptyMinimumAmount -> {
            QrcTransactionFailureReason.TechnicalError
        }
    }
}
