/*
 * Maps zalsaVel SDK failure results to a Pair of a numeric code and an English message. Each
 * extension is a when expression with no else branch over the reason's subtypes, so it only
 * compiles while every subtype is listed. Codes are numbered separately per result type. For
 * example, code 1 means an unknown failure for refunds but a technical error for payments, so a
 * caller must know which kind of result produced it.
 */
package com.brarilio.transport.controllers.terminals.zalsavel

import com.zalsavel.payments.android.payment.refunds.RefundFailureReason
import com.zalsavel.payments.android.ui.payment.CardPaymentResult
import com.zalsavel.payments.android.ui.payment.FailureReason
import com.zalsavel.payments.android.ui.refunds.RefundResult

/**
 * Returns a Pair<Int, String> with codes from 1 to 11, one per RefundFailureReason subtype.
 */
fun RefundResult.Failed.retrieveReason() =
        when (reason) {
            is RefundFailureReason.Failed -> 1 to "Failure due to unknown reasons"
            is RefundFailureReason.NotAuthorized -> 2 to " There is no authorized user to process payment request"
            is RefundFailureReason.NotFound -> 3 to " Payment with given reference id was not found"
            is RefundFailureReason.NotRefundable -> 4 to " Payment is not refundable"
            is RefundFailureReason.NetworkError -> 5 to " Communication with zalsaVel servers failed"
            is RefundFailureReason.TechnicalError -> 6 to " Payment failed because of technical issues"
            is RefundFailureReason.AlreadyRefunded -> 7 to "Payment was already refunded"
            is RefundFailureReason.AmountTooHigh -> 8 to "Trying to perform refund with amount higher than original payment"
            is RefundFailureReason.RefundExpired -> 9 to "Payment refund is too old to be refunded"
            is RefundFailureReason.InsufficientFunds -> 10 to "Account does not have sufficient funds to perform refund"
            is RefundFailureReason.PartialRefundNotSupported -> 11 to "Partial refund is not allowed for this payment"
        }


/**
 * Returns codes from 1 to 6. For IllegalArguments the message is only the reason's name rather
 * than a sentence.
 */
fun CardPaymentResult.Failed.retrieveReason() =
        when (reason) {
            is FailureReason.TechnicalError -> 1 to "Payment failed because of technical issues.\nCan happen because of bluetooth communication problem or other technical issue"
            is FailureReason.NetworkError -> 2 to "Communication with zalsaVel servers failed"
            is FailureReason.NotAuthorized -> 3 to "There is no authorized user to process payment request"
            is FailureReason.AboveMaximum -> 4 to "Requested amount is greater than account limit"
            is FailureReason.BelowMinimum -> 5 to "Requested amount is smaller than allowed minimum"
            is FailureReason.IllegalArguments -> 6 to "IllegalArguments"
        }
