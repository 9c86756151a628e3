package com.zalsavel.payments.android.payment.network

import com.zalsavel.payments.android.payment.refunds.CardPaymentPayload
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException
import java.util.Currency
import java.util.Date

/**
 * Reads a card payment found by its app reference: {cardPaymentUUID, amount, timestamp (ms),
 * maskedPan, cardType}. Amounts are in minor units of the merchant's [currency].
 */
class CardPaymentPayloadParser(private val currency: Currency, private val referenceId: String) {

    @Throws(IOException::class)
    fun parse(body: String): CardPaymentPayload = try {
        val json = JSONObject(body)
        CardPaymentPayload(
            cardPaymentUUID = json.getString("cardPaymentUUID"),
            referenceId = referenceId,
            amount = json.getLong("amount"),
            currency = currency,
            date = if (json.has("timestamp")) Date(json.getLong("timestamp")) else null,
            maskedPan = json.optString("maskedPan").takeIf { it.isNotEmpty() },
            cardType = json.optString("cardType").takeIf { it.isNotEmpty() }
        )
    } catch (e: JSONException) {
        throw IOException("Syntax error", e)
    }
}
