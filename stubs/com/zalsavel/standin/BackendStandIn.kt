// Stand-in for the ZalsaVel hosts that can't be had, on this machine (127.0.0.1) only: the sign-in
// service (an authorize page that approves at once and redirects with a code, the token endpoint
// with PKCE and refresh, the user config), the analytics collectors (a plain HTTP sink) and the
// QR-code payment service (REST here, its WebSocket in QrcSocketStandIn); the card payment backend
// is PaymentsStandIn, the reader software update service ReaderUpdateStandIn.
package com.zalsavel.standin

import android.util.Base64
import fi.iki.elonen.NanoHTTPD
import java.security.MessageDigest
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONArray
import org.json.JSONObject

/**
 * Point the SDK at it with the system properties "zalsavel.backend.url" and
 * "zalsavel.analytics.url" set to [baseUrl]. Services live under "<baseUrl>/<name>/" (e.g. "qrc").
 */
class BackendStandIn : NanoHTTPD("127.0.0.1", 0) {

    val baseUrl: String get() = "http://127.0.0.1:$listeningPort"

    /** The configuration /me/config answers with. */
    @Volatile
    var userConfig: JSONObject = defaultUserConfig()

    /** Scopes the merchant's account is granted at every sign-in besides those the app asks for. */
    @Volatile
    var accountScopes: Set<String> = emptySet()

    /** Lifetime of the access tokens it gives, in seconds. */
    @Volatile
    var expiresIn: Int = 3600

    /** Events the analytics collectors received, by collector ("herd", "gdp"). */
    val analyticsEvents = CopyOnWriteArrayList<Pair<String, JSONObject>>()

    /** The QR-code payment service's sessions, payments and socket. */
    val qrc = QrcStandIn(this)

    /** The reader software update service. */
    val readerUpdates = ReaderUpdateStandIn()

    /** The card payment backend ("planet") and the payment lookup API ("sun"). */
    val payments = PaymentsStandIn(readerUpdates)

    private class Grant(val challenge: String, val redirectUri: String, val scopes: Set<String>)

    private val codes = ConcurrentHashMap<String, Grant>()
    private val refreshTokens = ConcurrentHashMap<String, Set<String>>()
    private val accessTokens = ConcurrentHashMap<String, Set<String>>()

    /** Forgets the refresh tokens it gave, as if they expired on the server. */
    fun revokeRefreshTokens() = refreshTokens.clear()

    /** Issues a refresh token for [scopes], as if the user signed in elsewhere. */
    fun issueRefreshToken(scopes: Set<String>): String = token().also { refreshTokens[it] = scopes }

    fun hasValidToken(session: IHTTPSession, vararg scopes: String): Boolean {
        val token = session.headers["authorization"]?.removePrefix("Bearer ") ?: return false
        return accessTokens[token]?.containsAll(scopes.toList()) == true
    }

    override fun serve(session: IHTTPSession): Response {
        val path = session.uri
        return when {
            path == "/oauth/authorize" -> authorize(session)
            path == "/oauth/token" && session.method == Method.POST -> token(session)
            path == "/me/config" -> if (hasValidToken(session)) json(Response.Status.OK, userConfig) else status(Response.Status.UNAUTHORIZED)
            path == "/herd" || path == "/gdp" -> collect(path.substring(1), session)
            path.startsWith("/qrc/") -> qrc.serve(session)
            path == "/planet/datecs/readersoftware/update" ->
                if (hasValidToken(session)) readerUpdates.serve(JSONObject(body(session))) else status(Response.Status.UNAUTHORIZED)
            path.startsWith("/planet/") || path.startsWith("/sun/") -> payments.serve(session, body(session), hasValidToken(session))
            else -> status(Response.Status.NOT_FOUND)
        }
    }

    /** Approves at once: redirects to the app with a code bound to the PKCE challenge. */
    private fun authorize(session: IHTTPSession): Response {
        val params = session.parms
        val redirect = params["redirect_uri"] ?: return status(Response.Status.BAD_REQUEST)
        val code = token()
        codes[code] = Grant(params["code_challenge"].orEmpty(), redirect, scopes(params["scope"]) + accountScopes)
        val location = android.net.Uri.parse(redirect).buildUpon()
            .appendQueryParameter("code", code)
            .appendQueryParameter("state", params["state"].orEmpty())
            .build().toString()
        return newFixedLengthResponse(Response.Status.REDIRECT_SEE_OTHER, MIME_PLAINTEXT, "").apply { addHeader("Location", location) }
    }

    private fun token(session: IHTTPSession): Response {
        session.parseBody(HashMap())
        val params = session.parms
        val granted: Set<String> = when (params["grant_type"]) {
            "authorization_code" -> {
                val grant = codes.remove(params["code"]) ?: return oauthError("invalid_grant")
                val verifier = params["code_verifier"] ?: return oauthError("invalid_request")
                val challenge = Base64.encodeToString(
                    MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()),
                    Base64.URL_SAFE or Base64.NO_PADDING or Base64.NO_WRAP
                )
                if (challenge != grant.challenge || params["redirect_uri"] != grant.redirectUri) return oauthError("invalid_grant")
                grant.scopes
            }
            "refresh_token" -> {
                val scopes = refreshTokens[params["refresh_token"]] ?: return oauthError("invalid_grant")
                val wanted = scopes(params["scope"])
                if (!scopes.containsAll(wanted)) return oauthError("invalid_scope")
                scopes
            }
            else -> return oauthError("unsupported_grant_type")
        }
        val access = token()
        accessTokens[access] = granted
        val refresh = params["refresh_token"] ?: token().also { refreshTokens[it] = granted }
        return json(
            Response.Status.OK,
            JSONObject().put("access_token", access).put("refresh_token", refresh).put("expires_in", expiresIn)
                .put("scope", granted.joinToString(" "))
        )
    }

    private fun collect(collector: String, session: IHTTPSession): Response {
        val events = JSONArray(body(session))
        for (i in 0 until events.length()) analyticsEvents += collector to events.getJSONObject(i)
        return status(Response.Status.OK)
    }

    private fun oauthError(error: String) = json(Response.Status.BAD_REQUEST, JSONObject().put("error", error))

    private fun scopes(value: String?) = value.orEmpty().split(' ').filter { it.isNotEmpty() }.toSet()

    private fun token() = UUID.randomUUID().toString()

    internal fun body(session: IHTTPSession): String {
        val files = HashMap<String, String>()
        session.parseBody(files)
        return files["postData"] ?: ""
    }

    internal fun json(status: Response.Status, body: Any): Response =
        newFixedLengthResponse(status, "application/json", body.toString())

    internal fun status(status: Response.Status): Response = newFixedLengthResponse(status, MIME_PLAINTEXT, "")

    companion object {
        /** A German merchant paying in EUR, with every reader model (the V1 reader to pair) and both QR-code payment types. */
        fun defaultUserConfig(): JSONObject = JSONObject()
            .put("userInfo", JSONObject()
                .put("userUUID", "00000000-0000-0000-0000-000000000001")
                .put("organizationUUID", "00000000-0000-0000-0000-0000000000aa")
                .put("publicName", "Test Merchant")
                .put("timeZoneId", "Europe/Berlin")
                .put("countryId", "DE")
                .put("currency", "EUR")
                .put("infoHash", "info-1")
                .put("features", JSONArray(listOf("GRATUITY", "PAYPAL_QRC_INSTORE", "VENMO_QRC_INSTORE")))
                .put("betaFeatures", JSONArray())
                .put("gratuityAmountMaxPercentage", "25")
                .put("terminalLocale", "de_DE")
                .put("organizationSettings", JSONObject()
                    .put("PAYPAL_QRC_INSTORE", JSONObject().put("checkout", false))
                    .put("VENMO_QRC_INSTORE", JSONObject().put("checkout", false))))
            .put("transactionConfig", JSONObject()
                .put("configByCurrency", JSONObject().put("EUR", JSONObject()
                    .put("EMV", JSONObject().put("minTransactionAmount", 100).put("maxTransactionAmount", 500000))
                    .put("PAYPAL", JSONObject().put("minTransactionAmount", 100).put("maxTransactionAmount", 500000))
                    .put("VENMO", JSONObject().put("minTransactionAmount", 100).put("maxTransactionAmount", 500000))))
                .put("supportedReaders", JSONArray(listOf("DATECS_V1", "DATECS_V2", "DATECS_TOUCH_V1")))
                .put("availableReaderModels", JSONArray(listOf("DATECS_V1"))))
            .put("userInfoHash", "info-1")
            .put("transactionConfigHash", "transaction-1")
    }
}
