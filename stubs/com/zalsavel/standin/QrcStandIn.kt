// Stand-in for the QR-code payment service (not to be had): payment sessions, payments by their
// ack URL or reference, refunds up to what is left of each payment, onboarding (activation), and the
// session socket (QrcSocketStandIn) that reports scanned, processed and completed.
package com.zalsavel.standin

import fi.iki.elonen.NanoHTTPD.IHTTPSession
import fi.iki.elonen.NanoHTTPD.Method
import fi.iki.elonen.NanoHTTPD.Response
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONObject

class QrcStandIn internal constructor(private val server: BackendStandIn) {

    class Session(val id: String, val type: String, val amount: Long, val currency: String, val reference: String?) {
        @Volatile
        var payment: JSONObject? = null

        /** What was refunded of the payment so far. */
        @Volatile
        var refunded = 0L
    }

    val sessions = ConcurrentHashMap<String, Session>()
    private val activated = ConcurrentHashMap.newKeySet<String>()
    private val onboardings = ConcurrentHashMap<String, String>()

    /** The sessions' socket. */
    val socket = QrcSocketStandIn(this).also { it.start() }

    private fun url(path: String) = "${server.baseUrl}/qrc/$path"

    fun serve(session: IHTTPSession): Response {
        val parts = session.uri.removePrefix("/qrc/").split('/')
        // The body is always read, so a keep-alive connection never sees it as the next request.
        val body = if (session.method == Method.POST) server.body(session) else ""
        return when {
            parts.size == 3 && parts[0] == "payments" && parts[2] == "refund" -> refund(parts[1], body)
            parts.size == 2 && parts[1] == "payment" && session.method == Method.POST -> create(parts[0], body, session)
            parts.size == 2 && parts[1] == "payment" && session.method == Method.GET ->
                sessions.values.firstOrNull { it.reference == session.parms["sdkPaymentReference"] && it.payment != null }
                    ?.let { server.json(Response.Status.OK, it.payment!!) } ?: server.status(Response.Status.NOT_FOUND)
            parts.size == 3 && parts[1] == "payment" && session.method == Method.DELETE ->
                if (sessions.remove(parts[2]) != null) server.status(Response.Status.CREATED) else server.status(Response.Status.NOT_FOUND)
            parts.size == 4 && parts[1] == "payment" && parts[3] == "ack" ->
                sessions[parts[2]]?.payment?.let { server.json(Response.Status.OK, it) } ?: server.status(Response.Status.NOT_FOUND)
            parts.size == 4 && parts[1] == "onboarding" && parts[2] == "onboard" && parts[3] == "self" -> onboard(parts[0])
            parts.size == 4 && parts[1] == "onboarding" && parts[2] == "check" ->
                onboardings.remove(parts[3])?.let { activated += it; server.status(Response.Status.NO_CONTENT) }
                    ?: server.status(Response.Status.NOT_FOUND)
            parts.size == 3 && parts[1] == "onboarding" ->
                server.status(if (parts[2] in activated) Response.Status.NO_CONTENT else Response.Status.CONFLICT)
            else -> server.status(Response.Status.NOT_FOUND)
        }
    }

    /** A new session for the checkout; its ack URL gives the payment once completed. */
    private fun create(type: String, requestBody: String, session: IHTTPSession): Response {
        val body = JSONObject(requestBody)
        val id = UUID.randomUUID().toString()
        val amount = body.optLong("amount")
        sessions[id] = Session(id, type, amount, body.optString("currency"), session.headers["x-payment-reference"])
        return server.json(
            Response.Status.CREATED,
            JSONObject().put("qrcSessionUuid", id).put("qrcPayload", "qrc:$type:$id").put("amount", amount)
                .put("rel", JSONObject().put("wssUrl", socket.url))
        ).apply { addHeader("Location", url("$type/payment/$id/ack")) }
    }

    /** Completes the session's payment as the buyer's app would; the socket reports it. */
    fun complete(id: String) {
        val session = sessions[id] ?: return
        session.payment = JSONObject()
            .put("type", session.type.uppercase())
            .put("uuid", UUID.randomUUID().toString())
            .put("receiverOrganization", "00000000-0000-0000-0000-0000000000aa")
            .put("amount", session.amount)
            .put("currency", session.currency)
            .put("country", "DE")
            .put("referenceNumber", "REF-$id")
            .put("details", JSONObject().put("transactionId", "TX-$id"))
        socket.send(id, "COMPLETED", JSONObject().put("ack_url", url("${session.type}/payment/$id/ack")))
    }

    fun scan(id: String) = socket.send(id, "SCANNED")

    fun process(id: String) = socket.send(id, "PROCESSED")

    /** The buyer cancelled on their phone. */
    fun cancel(id: String) = socket.send(id, "CANCELLED")

    private fun refund(paymentUuid: String, body: String): Response {
        val session = sessions.values.firstOrNull { it.payment?.optString("uuid") == paymentUuid }
            ?: return server.status(Response.Status.NOT_FOUND)
        val amount = JSONObject(body).optLong("amount")
        val error = when {
            session.refunded >= session.amount -> "#AlreadyRefunded"
            amount > session.amount - session.refunded -> "#RefundAmountExceedOriginalAmount"
            else -> null
        }
        if (error != null) return server.json(Response.Status.BAD_REQUEST, JSONObject().put("error", error))
        session.refunded += amount
        return server.json(Response.Status.OK, JSONObject(session.payment.toString()).put("amount", amount))
    }

    private fun onboard(type: String): Response {
        val org = server.userConfig.getJSONObject("userInfo").getString("organizationUUID")
        val check = UUID.randomUUID().toString()
        onboardings[check] = org
        return server.status(Response.Status.ACCEPTED).apply { addHeader("Location", url("$type/onboarding/check/$check")) }
    }
}
