package com.zalsavel.payments.android.payment.network

import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.network.Response
import org.json.JSONException
import org.json.JSONObject
import java.io.IOException

/** Where the card payment conversation stands: EMV_PROTOCOL_STATE and, once finished, TRANSACTION_RESULT. */
class TransactionPayload(val state: String, val result: String?)

/** The backend's next reader commands, to run in [context]. */
class TransactionCommandsPayload(val context: String, val commands: List<ParametrisedCommand>)

/** The backend's texts for a declined payment. */
class TransactionDeclinedPayload(val title: String, val description: String)

/** The backend's answer to an uploaded signature. */
class SignaturePayload(val cardPaymentUUID: String?)

/** Runs [block] on the payload, reporting malformed JSON as IOException like the other parsers. */
private fun <T> parser(block: (JSONObject) -> T) = object : Response.Parser<T> {
    override fun parse(json: JSONObject): T = try {
        block(json)
    } catch (e: JSONException) {
        throw IOException("Syntax error", e)
    }
}

private fun JSONObject.optStringOrNull(key: String): String? = if (has(key) && !isNull(key)) getString(key) else null

fun Response.toTransactionPayload(): TransactionPayload = payload(parser {
    TransactionPayload(it.getString("EMV_PROTOCOL_STATE"), it.optStringOrNull("TRANSACTION_RESULT"))
})

fun Response.toTransactionCommandsPayload(): TransactionCommandsPayload = payload(parser { json ->
    val commands = json.optJSONArray("EMV_COMMANDS")
        ?.let { array -> (0 until array.length()).map { ParametrisedCommand.parse(array.getString(it)) } }
        ?: emptyList()
    TransactionCommandsPayload(json.getString("CONVERSATION_CONTEXT"), commands)
})

fun Response.toTransactionDeclinedPayload(): TransactionDeclinedPayload = payload(parser {
    TransactionDeclinedPayload(it.optString("TITLE"), it.optString("DESCRIPTION"))
})

fun Response.toSignaturePayload(): SignaturePayload = payload(parser { SignaturePayload(it.optStringOrNull("CARD_PAYMENT_UUID")) })

/** The approval with the payment id the backend gave after the signature. */
fun TransactionApprovedPayload.updateCardPaymentUUID(uuid: String?): TransactionApprovedPayload = copy(cardPaymentUUID = uuid)
