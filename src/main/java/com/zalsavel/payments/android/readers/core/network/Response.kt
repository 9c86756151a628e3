/*
 * Parses the backend's JSON body into a status and an optional payload object, and turns JSON
 * syntax errors into IOException so callers handle one exception type. The payload is read later
 * through a Parser.
 */
package com.zalsavel.payments.android.readers.core.network

import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * The envelope of the backend's reader conversations: {"status": 200, "payload": {...}}.
 */
interface Response {
    /**
     * The status the backend reports inside the body, 200 when the request was handled.
     */
    val status: Int
    val hasPayload: Boolean

    @Throws(IOException::class)
    fun <T> payload(parser: Parser<T>): T

    interface Parser<T> {
        @Throws(IOException::class)
        fun parse(json: JSONObject): T
    }
}

interface ResponseParser {
    @Throws(IOException::class)
    fun parse(body: String): Response

    companion object {
        fun create(): ResponseParser = ResponseParserImpl()
    }
}

internal class ResponseParserImpl : ResponseParser {
    override fun parse(body: String): Response = try {
        val json = JSONObject(body)
        // A body without a status is refused even when it is valid JSON. A missing or non-object
        // payload only makes hasPayload false.
        if (!json.has(STATUS)) throw IOException("$STATUS field is missed")
        ResponseImpl(json.getInt(STATUS), json.optJSONObject(PAYLOAD))
    } catch (e: JSONException) {
        throw IOException("Syntax error", e)
    }

    private class ResponseImpl(override val status: Int, private val payload: JSONObject?) : Response {
        override val hasPayload: Boolean get() = payload != null

        /**
         * Asking for an absent payload throws rather than passing null to the parser.
         */
        override fun <T> payload(parser: Response.Parser<T>): T =
            parser.parse(payload ?: throw IOException("Response has no payload"))

        override fun toString() = "Response($status, hasPayload=$hasPayload)"
    }

    private companion object {
        const val STATUS = "status"
        const val PAYLOAD = "payload"
    }
}
