package com.zalsavel.payments.android.ui.payment

import com.zalsavel.payments.android.payment.TransactionFailureReason

/**
 * Maps a payment failure to the reason the app receives in [CardPaymentResult.Failed]. Reasons
 * without a dedicated counterpart become TechnicalError carrying the reason's message.
 */
internal fun TransactionFailureReason.toPaymentResult(): FailureReason = when (this) {
    is TransactionFailureReason.InvalidArguments -> FailureReason.IllegalArguments()
    is TransactionFailureReason.AuthRequired -> FailureReason.NotAuthorized()
    is TransactionFailureReason.AboveMaximum -> FailureReason.AboveMaximum()
    is TransactionFailureReason.BelowMinimum -> FailureReason.BelowMinimum()
    is TransactionFailureReason.NetworkError -> FailureReason.NetworkError()
    else -> FailureReason.TechnicalError(message)
}
