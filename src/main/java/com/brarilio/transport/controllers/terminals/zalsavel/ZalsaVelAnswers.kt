package com.brarilio.transport.controllers.terminals.zalsavel

import com.zalsavel.payments.android.payment.refunds.RetrieveCardPaymentFailureReason
import com.zalsavel.payments.android.ui.payment.CardPaymentResult
import com.zalsavel.payments.android.ui.refunds.RefundResult
import com.brarilio.transport.controllers.terminals.zalsavel.ZalsaVel.Companion.EXTRA_TRANSACTION_ID
import com.brarilio.transport.future.controlling.DeviceListener

/**
 * This file describes answers for all cases in payment terminal control.
 * Answers are sent through [DeviceListener.finalAnswer].
 */
fun DeviceListener.answerCancelled() = finalAnswer(
    "success" to false,
    "error_code" to 1,
    "error_text" to "Payment was cancelled",
)

/**
 * The code and text come from failure.retrieveReason(), not a fixed value.
 */
fun DeviceListener.answerPaymentFailed(failure: CardPaymentResult.Failed) {
    failure.retrieveReason().let { (code, message) ->
        finalAnswer(
            "success" to false,
            "error_code" to code,
            "error_text" to message
        )
    }
}

/**
 * transId is the EXTRA_TRANSACTION_ID that ZalsaVel.pay put into the reference, and it is null if
 * the payload has no reference. Callers send it back as transId for revertPayment.
 */
fun DeviceListener.answerPaymentCompleted(result: CardPaymentResult.Completed) {
    with(result.payload) {
        finalAnswer(
            "success" to true,
            "error_code" to 0,
            "pan" to maskedPan,
            "transId" to reference?.get(EXTRA_TRANSACTION_ID)
        )
    }
}

fun DeviceListener.answerRefundFailed(failure: RefundResult.Failed) {
    failure.retrieveReason().let { (code, message) ->
        finalAnswer(
            "success" to false,
            "error_code" to code,
            "error_text" to message
        )
    }
}

/**
 * Refund answers carry only pan and no transId.
 */
fun DeviceListener.answerRefundCompleted(result: RefundResult.Completed) {
    with(result.payload) {
        finalAnswer(
            "success" to true,
            "error_code" to 0,
            "pan" to maskedPan
        )
    }
}

fun DeviceListener.answerCannotFindTransaction(reason: RetrieveCardPaymentFailureReason) {
    finalAnswer(
        "success" to false,
        "error_code" to 1,
        "error_text" to reason.description
    )
}

/**
 * A failed login uses error_code 1, the same as cancellation and lookup failures. Only error_text
 * tells them apart.
 */
fun DeviceListener.answerLogin(isLoggedIn: Boolean) {
    if (isLoggedIn) finalAnswer(
        "success" to true,
        "error_code" to 0,
        "error_text" to ""
    )
    else finalAnswer(
        "success" to false,
        "error_code" to 1,
        "error_text" to "Error: user is not logged in or authorization is still in progress. In the latter case wait up to 10 seconds and try again"
    )
}
