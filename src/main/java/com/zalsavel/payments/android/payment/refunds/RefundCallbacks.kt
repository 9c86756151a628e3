/*
 * Turns backend answers about refunds into RefundsManager.Callback results. Retrieving a card
 * payment takes two answers: RetrieveCardPaymentResponseCallback parses the found payment and
 * hands it to checkRefundable. CheckRefundableResponseCallback then either marks the payment
 * refundable or fails it. RefundResponseCallback maps a refund answer to a RefundPayload or a
 * RefundFailureReason. CallbackWrapper moves either kind of result onto an events loop.
 */
package com.zalsavel.payments.android.payment.refunds

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.network.CardPaymentPayloadParser
import com.zalsavel.payments.android.readers.core.Translations
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/** Hands the results of [callback] over to [eventsLoop]. */
internal class CallbackWrapper<P, F>(
    private val eventsLoop: EventsLoop,
    private val callback: RefundsManager.Callback<P, F>
) : RefundsManager.Callback<P, F> {
    /**
     * Posting rather than calling directly means the wrapped callback runs later on the loop, not
     * on the thread that delivered the result.
     */
    override fun onSuccess(payload: P) = eventsLoop.post { callback.onSuccess(payload) }

    override fun onFailure(reason: F) = eventsLoop.post { callback.onFailure(reason) }
}

/** HTTP 404 means no payment has the reference, 401/403 that the merchant may not refund. */
internal class RetrieveCardPaymentResponseCallback(
    private val referenceId: String,
    private val translations: Translations,
    private val callback: RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>,
    private val parser: CardPaymentPayloadParser,
    private val checkRefundable: (CardPaymentPayload, RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>) -> Unit
) : NetworkClient.Callback {

    /**
     * Only transport failures, where no answer arrived, end here as NetworkError; HTTP error codes
     * are handled in onResponse.
     */
    override fun onFailure(e: IOException) {
        Log.refundsManager.e("Retrieve $referenceId failed", e)
        callback.onFailure(RetrieveCardPaymentFailureReason.NetworkError(translations))
    }

    override fun onResponse(response: NetworkClient.Response) {
        Log.refundsManager.d("App <- Backend [RetrieveCardPayment:$referenceId] ${response.code}")
        // Order matters: 404 and 401/403 are picked out before the generic non-success case. For
        // example, 403 gives NotAuthorized, while 500 gives TechnicalError.
        when {
            response.code == 404 -> callback.onFailure(RetrieveCardPaymentFailureReason.NotFound(translations))
            response.code == 401 || response.code == 403 -> callback.onFailure(RetrieveCardPaymentFailureReason.NotAuthorized(translations))
            !response.isSuccessful -> callback.onFailure(RetrieveCardPaymentFailureReason.TechnicalError(translations))
            else -> try {
                // A missing body or malformed JSON both end in the catch below as TechnicalError.
                // On success the outcome is left to checkRefundable, which receives the original
                // callback.
                checkRefundable(parser.parse(response.body() ?: throw IOException("Empty response")), callback)
            } catch (e: IOException) {
                Log.refundsManager.e("Retrieve $referenceId: bad answer", e)
                callback.onFailure(RetrieveCardPaymentFailureReason.TechnicalError(translations))
            }
        }
    }
}

/** The answer {"refundable": true|false} marks the payment; a payment that can't be refunded is a failure. */
internal class CheckRefundableResponseCallback(
    private val cardPaymentPayload: CardPaymentPayload,
    private val translations: Translations,
    private val callback: RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>
) : NetworkClient.Callback {

    override fun onFailure(e: IOException) {
        Log.refundsManager.e("CheckRefundable failed", e)
        callback.onFailure(RetrieveCardPaymentFailureReason.NetworkError(translations))
    }

    override fun onResponse(response: NetworkClient.Response) {
        // Checked before the 5xx test and before the body is read, so an auth refusal never shows
        // up as NotRefundable.
        if (response.code == 401 || response.code == 403) return callback.onFailure(RetrieveCardPaymentFailureReason.NotAuthorized(translations))
        if (response.code >= 500) return callback.onFailure(RetrieveCardPaymentFailureReason.TechnicalError(translations))
        val refundable = try {
            // Any other non-success code (for example 404 or 400), an empty body, or a missing or
            // false flag all yield false, and so NotRefundable rather than an error.
            response.isSuccessful && JSONObject(response.body() ?: "{}").optBoolean("refundable")
        } catch (e: JSONException) {
            Log.refundsManager.e("CheckRefundable: bad answer", e)
            return callback.onFailure(RetrieveCardPaymentFailureReason.TechnicalError(translations))
        }
        if (refundable) {
            // This is the only place where the payload comes out with refundable set.
            callback.onSuccess(cardPaymentPayload.copy(refundable = true))
        } else {
            callback.onFailure(RetrieveCardPaymentFailureReason.NotRefundable(translations))
        }
    }
}

/**
 * A refund answer is {refundUUID, amount, maskedPan} on success, or {error: CODE} where the code
 * names the refusal (NOT_FOUND, ALREADY_REFUNDED, AMOUNT_TOO_HIGH, INSUFFICIENT_FUNDS,
 * REFUND_EXPIRED, PARTIAL_REFUND_NOT_SUPPORTED, NOT_REFUNDABLE, NOT_AUTHORIZED).
 */
internal class RefundResponseCallback(
    private val refundInfo: RefundInfo,
    private val translations: Translations,
    private val callback: RefundsManager.Callback<RefundPayload, RefundFailureReason>
) : NetworkClient.Callback {

    override fun onFailure(e: IOException) {
        Log.refundsManager.e("Refund failed", e)
        callback.onFailure(RefundFailureReason.NetworkError(translations))
    }

    override fun onResponse(response: NetworkClient.Response) {
        Log.refundsManager.d("App <- Backend [Refund] ${response.code}")
        val json = try {
            // An unparsable body fails as TechnicalError before the status code is looked at, even
            // for 401 or 403.
            JSONObject(response.body() ?: "{}")
        } catch (e: JSONException) {
            return callback.onFailure(RefundFailureReason.TechnicalError(translations))
        }
        // A 2xx answer that still carries an error key is treated as a refusal. Missing fields
        // fall back to the requested amount and to the card payment's masked PAN, and an empty
        // refundUUID becomes null.
        if (response.isSuccessful && !json.has("error")) {
            callback.onSuccess(
                RefundPayload(
                    json.optString("refundUUID").takeIf { it.isNotEmpty() },
                    json.optLong("amount", refundInfo.amount),
                    json.optString("maskedPan").takeIf { it.isNotEmpty() } ?: refundInfo.cardPayment.maskedPan
                )
            )
            return
        }
        // 401 and 403 force NotAuthorized whatever the body says. Otherwise the error code picks
        // the reason, and a missing or unknown code gives TechnicalError; for example, 400 with
        // {"error":"REFUND_EXPIRED"} gives RefundExpired, and 500 with {} gives TechnicalError.
        callback.onFailure(
            when (if (response.code == 401 || response.code == 403) "NOT_AUTHORIZED" else json.optString("error")) {
                "NOT_AUTHORIZED" -> RefundFailureReason.NotAuthorized(translations)
                "NOT_FOUND" -> RefundFailureReason.NotFound(translations)
                "NOT_REFUNDABLE" -> RefundFailureReason.NotRefundable(translations)
                "ALREADY_REFUNDED" -> RefundFailureReason.AlreadyRefunded(translations)
                "AMOUNT_TOO_HIGH" -> RefundFailureReason.AmountTooHigh(translations)
                "INSUFFICIENT_FUNDS" -> RefundFailureReason.InsufficientFunds(translations)
                "REFUND_EXPIRED" -> RefundFailureReason.RefundExpired(translations)
                "PARTIAL_REFUND_NOT_SUPPORTED" -> RefundFailureReason.PartialRefundNotSupported(translations)
                else -> RefundFailureReason.TechnicalError(translations)
            }
        )
    }
}
