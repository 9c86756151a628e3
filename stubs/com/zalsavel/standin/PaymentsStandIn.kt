// Stand-in for the ZalsaVel payment backend, which can't be had: "planet" (card payment
// configuration, reader configuration, the authorisation conversation, signatures, refunds) and
// "sun" (payment lookup by the app's reference, refundable check). It keeps the payments and
// refunds it was told about in memory. BackendStandIn hands it the "/planet/" and "/sun/" paths.
package com.zalsavel.standin

import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Response
import org.json.JSONArray
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit

class PaymentsStandIn(private val readerUpdates: ReaderUpdateStandIn) {

    /** A payment the backend approved, kept under the app's reference (apiReference). */
    class Payment(
        val uuid: String,
        val apiReference: String,
        val amount: Long,
        val currency: String,
        val maskedPan: String,
        val cardType: String,
        @Volatile var timestamp: Long = System.currentTimeMillis(),
        @Volatile var refunded: Long = 0L,
        /** Payments in installments can only be refunded in full. */
        val installments: Int = 1
    )

    /** The card payment configuration (cardpayment/getconfig) payload; no gratuity or installments by default. */
    @Volatile
    var paymentConfig: JSONObject = JSONObject().put("ACCOUNT_TYPE_SELECTION", false)

    /**
     * The reader configuration (datecs/config) payload the readers get; set it to what the reader in use
     * runs. Whether the reader's software update is necessary the backend decides from its device info.
     */
    @Volatile
    var readerConfig: JSONObject = JSONObject().put("EMV_PROTOCOL_STATE", "CONFIGURED")

    /** Reader commands (hex) sent back for the card's online authorisation step. */
    @Volatile
    var authorisationCommands: List<String> = emptyList()

    /** What the card may spend; a larger amount is declined. */
    @Volatile
    var cardAvailableAmount: Long = 1_000_000L

    /** What the merchant's account holds for refunds, besides the day's payments. */
    @Volatile
    var merchantBalance: Long = 0L

    /** How long after the payment a refund is accepted. */
    @Volatile
    var refundPeriodMs: Long = TimeUnit.DAYS.toMillis(180)

    val payments = ConcurrentHashMap<String, Payment>()

    /** The conversation contexts it opened, with the request that opened each. */
    private val conversations = ConcurrentHashMap<String, JSONObject>()

    fun serve(session: IHTTPSession, body: String, authorized: Boolean): Response {
        if (!authorized) return status(Response.Status.UNAUTHORIZED)
        val path = session.uri
        return when {
            path == "/planet/cardpayment/getconfig" -> json(Response.Status.OK, JSONObject().put("RESPONSE_CODE", 200).put("PAYLOAD", paymentConfig))
            path == "/planet/datecs/config" -> configure(JSONObject(body.ifEmpty { "{}" }))
            path.startsWith("/planet/datecs/") && path != "/planet/datecs/signature" -> authorise(JSONObject(body.ifEmpty { "{}" }))
            path == "/planet/datecs/signature" -> envelope(200, JSONObject().put("CARD_PAYMENT_UUID", lastPaymentFor(JSONObject(body))?.uuid))
            path == "/planet/refund" -> refund(JSONObject(body.ifEmpty { "{}" }))
            path == "/sun/resources/payment/card" -> lookup(session.parms["apiReference"])
            path.startsWith("/sun/resources/payment/card/refundable/") -> refundable(path.substringAfterLast('/'))
            else -> status(Response.Status.NOT_FOUND)
        }
    }

    /**
     * Asks the reader for its device info (0101) until an answer holds it; then the configuration, with
     * the update necessary (and the blocks that run it) when the reader runs less than the latest
     * versions the update service holds.
     */
    private fun configure(request: JSONObject): Response {
        val updates = readerUpdates.updates(request.optJSONArray("responses") ?: JSONArray())
            ?: return envelope(200, JSONObject().put("EMV_PROTOCOL_STATE", "ISSUE_READER_COMMAND")
                .put("CONVERSATION_CONTEXT", UUID.randomUUID().toString()).put("EMV_COMMANDS", JSONArray(listOf("0101000000"))))
        val configuration = JSONObject(readerConfig.toString())
        if (updates.isNotEmpty()) configuration.put("READER_SOFTWARE_UPDATE", "NECESSARY").getJSONObject("NAMED_COMMAND_BLOCKS")
            .put("SOFTWARE_UPDATE", JSONObject().put("COMMANDS", JSONArray().put(JSONObject().put("HEX", "0101000000"))).put("CONTEXT", "describe"))
            .put("RESET_DEVICE", JSONObject().put("COMMANDS", JSONArray().put(JSONObject().put("HEX", "0903000000"))))
        return envelope(200, configuration)
    }

    /**
     * First step (no context): asks the reader to run the authorisation commands in a new context.
     * Next step: the card's answer is decided, declined when the amount is above what the card may
     * spend; an approval stores the payment under its reference with the card the reader read and
     * hands the reader its closing commands with the approval details.
     */
    private fun authorise(request: JSONObject): Response {
        if (request.optString("protocolState") == "VALIDATION") return validate(request)
        val context = request.optString("context")
        val opening = conversations[context]
        if (opening == null) {
            val newContext = UUID.randomUUID().toString()
            conversations[newContext] = request
            return envelope(200, JSONObject()
                .put("EMV_PROTOCOL_STATE", "ISSUE_READER_COMMAND")
                .put("CONVERSATION_CONTEXT", newContext)
                .put("EMV_COMMANDS", JSONArray(authorisationCommands)))
        }
        conversations.remove(context)
        val amount = opening.optLong("amount")
        if (amount > cardAvailableAmount) return declined()
        val reference = opening.optString("apiReference", UUID.randomUUID().toString())
        val pan = cardNumber(opening)
        val payment = Payment(UUID.randomUUID().toString(), reference, amount, opening.optString("currency", "EUR"), "**** **** **** " + pan.takeLast(4), brand(pan),
            installments = opening.optJSONObject("installments")?.optInt("count", 1) ?: 1)
        payments[reference] = payment
        val authorizationCode = payment.uuid.take(6).uppercase()
        // The approval goes to the reader with its closing commands; the app's authorizer ends
        // the conversation only on a decline.
        return envelope(200, JSONObject()
            .put("EMV_PROTOCOL_STATE", "ISSUE_READER_COMMAND")
            .put("CONVERSATION_CONTEXT", payment.uuid)
            .put("EMV_COMMANDS", JSONArray(authorisationCommands + onlineResult(authorizationCode)))
            .put("TRANSACTION_RESULT", "TRANSACTION_APPROVED")
            .put("CARD_PAYMENT_UUID", payment.uuid)
            .put("MASKED_PAN", payment.maskedPan)
            .put("CARD_TYPE", payment.cardType)
            .put("AUTHORIZATION_CODE", authorizationCode))
    }

    /**
     * A canceled payment's validation: the backend drops the card data it got for the payment (the
     * conversations its steps opened) and answers with the payment it approved under the reference,
     * or declined when it approved none.
     */
    private fun validate(request: JSONObject): Response {
        conversations.values.removeIf { it.optString("localId") == request.optString("localId") }
        val payment = payments[request.optString("apiReference")] ?: return declined()
        return envelope(200, JSONObject()
            .put("EMV_PROTOCOL_STATE", "COMMUNICATION_FINISHED")
            .put("TRANSACTION_RESULT", "TRANSACTION_APPROVED")
            .put("CARD_PAYMENT_UUID", payment.uuid))
    }

    /** The card number (tag 5A, as text) in the reader's card data, the frame the request's first response holds. */
    private fun cardNumber(request: JSONObject): String {
        val frame = request.optJSONArray("responses")?.optString(0).orEmpty().chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        val tags = CroneCommand.wrap(frame).tlvReader()
        return generateSequence { tags.next() }.firstOrNull { it.fullTag == 0x5AL }?.valueAsString(Charsets.US_ASCII).orEmpty()
    }

    /** The card's brand from its number's first digit (the issuer's industry and network). */
    private fun brand(pan: String) = when (pan.firstOrNull()) {
        '4' -> "VISA"
        '2', '5' -> "MASTERCARD"
        else -> "UNKNOWN"
    }

    private fun declined() = envelope(200, JSONObject()
        .put("EMV_PROTOCOL_STATE", "COMMUNICATION_FINISHED")
        .put("TRANSACTION_RESULT", "TRANSACTION_DECLINED")
        .put("TITLE", "payment_failure_title")
        .put("DESCRIPTION", "payment_declined"))

    /**
     * The closing reader command (0x0402, header of command, sequence and length) with the
     * approval: authorisation code (tag 89) and response code "00" (tag 8A).
     */
    private fun onlineResult(authorizationCode: String): String {
        val code = authorizationCode.toByteArray()
        val data = byteArrayOf(0x89.toByte(), code.size.toByte()) + code + byteArrayOf(0x8A.toByte(), 2) + "00".toByteArray()
        return "040200%04X".format(data.size) + data.joinToString("") { "%02X".format(it) }
    }

    private fun lastPaymentFor(request: JSONObject): Payment? = payments[request.optString("apiReference")]

    private fun lookup(apiReference: String?): Response {
        val payment = payments[apiReference ?: ""] ?: return status(Response.Status.NOT_FOUND)
        return json(Response.Status.OK, JSONObject()
            .put("cardPaymentUUID", payment.uuid)
            .put("amount", payment.amount)
            .put("timestamp", payment.timestamp)
            .put("maskedPan", payment.maskedPan)
            .put("cardType", payment.cardType))
    }

    private fun refundable(uuid: String): Response {
        val payment = payments.values.firstOrNull { it.uuid == uuid } ?: return status(Response.Status.NOT_FOUND)
        return json(Response.Status.OK, JSONObject().put("refundable", payment.refunded < payment.amount && !payment.isExpired()))
    }

    /** Checks the refund against the payment and the merchant's money, in that order. */
    private fun refund(request: JSONObject): Response {
        val payment = payments.values.firstOrNull { it.uuid == request.optString("cardPaymentUuid") }
            ?: return refusal("NOT_FOUND")
        val amount = request.optLong("amount")
        val error = when {
            payment.refunded >= payment.amount -> "ALREADY_REFUNDED"
            payment.isExpired() -> "REFUND_EXPIRED"
            amount <= 0 -> "NOT_REFUNDABLE"
            amount > payment.amount - payment.refunded -> "AMOUNT_TOO_HIGH"
            payment.installments > 1 && amount != payment.amount -> "PARTIAL_REFUND_NOT_SUPPORTED"
            amount > merchantBalance + payments.values.sumOf { it.amount - it.refunded } -> "INSUFFICIENT_FUNDS"
            else -> null
        }
        if (error != null) return refusal(error)
        payment.refunded += amount
        return json(Response.Status.OK, JSONObject()
            .put("refundUUID", UUID.randomUUID().toString())
            .put("amount", amount)
            .put("maskedPan", payment.maskedPan))
    }

    private fun Payment.isExpired() = System.currentTimeMillis() - timestamp > refundPeriodMs

    private fun refusal(error: String) = json(Response.Status.BAD_REQUEST, JSONObject().put("error", error))

    private fun envelope(status: Int, payload: JSONObject) = json(Response.Status.OK, JSONObject().put("status", status).put("payload", payload))

    private fun json(status: Response.Status, body: JSONObject): Response =
        NanoHTTPD.newFixedLengthResponse(status, "application/json", body.toString())

    private fun status(status: Response.Status): Response = NanoHTTPD.newFixedLengthResponse(status, NanoHTTPD.MIME_PLAINTEXT, "")
}
