package com.zalsavel.payments.android.ui.payment

import com.zalsavel.payments.android.payment.TransactionFailureReason

/**
 * Maps a payment failure to the [CardPaymentResult] the app receives: a cancel by the user is
 * [CardPaymentResult.Canceled]; reasons without a dedicated counterpart become TechnicalError
 * carrying the reason's message.
 */
internal fun TransactionFailureReason.toPaymentResult(): CardPaymentResult =
    if (this is TransactionFailureReason.CanceledByUser) CardPaymentResult.Canceled() else CardPaymentResult.Failed(
    when (this) {
        is TransactionFailureReason.InvalidArguments -> FailureReason.IllegalArguments()
        is TransactionFailureReason.AuthRequired -> FailureReason.NotAuthorized()
        is TransactionFailureReason.AboveMaximum -> FailureReason.AboveMaximum()
        is TransactionFailureReason.BelowMinimum -> FailureReason.BelowMinimum()
        is TransactionFailureReason.NetworkError -> FailureReason.NetworkError()
        else -> FailureReason.TechnicalError(message)
    }
)
