package com.brarilio.transport.future.extensions

import fi.iki.elonen.NanoHTTPD
import org.json.simple.JSONObject
import org.json.simple.parser.JSONParser
import java.util.Locale

/**
 * Returns the raw Authorization value as sent, scheme prefix included; nothing is decoded here.
 */
val Map<String, String>.basicAuth: String?
    get()
    {
        return getHeader(this, "authorization")
    }

val Map<String, String>.contentLength: Int?
    get()
    {
        // A missing header and a non-numeric value both give null.
        return getHeader(this, "content-length")?.toIntOrNull()
    }

// Case-insensitive header lookup; name is expected in lower case
private fun getHeader(headers: Map<String, String>, name: String): String?
{
    // Linear scan that lowercases only the map keys, so name must already be lower case; if two
    // keys differ only by case, the first in iteration order wins.
    val key = headers.keys.firstOrNull { "$it".lowercase(Locale.US) == name } ?: return null
    return headers[key]
}

val NanoHTTPD.responseNoContent: NanoHTTPD.Response
    get()
    {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NO_CONTENT, "text/plain", "")
    }

val NanoHTTPD.responseMethodIsNotPost: NanoHTTPD.Response
    get()
    {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "text/plain", "Method must be post")
    }

val NanoHTTPD.responseNotFound: NanoHTTPD.Response
    get()
    {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "Page not found")
    }

val NanoHTTPD.responseNotAuthorized: NanoHTTPD.Response
    get()
    {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.UNAUTHORIZED, "text/plain", "Unauthorized")
    }

val NanoHTTPD.responseNotEnoughParams: NanoHTTPD.Response
    get()
    {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "text/plain", "Not enough parameters")
    }

val NanoHTTPD.responseNotJSON: NanoHTTPD.Response
    get()
    {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "text/plain", "JSON body is required")
    }

val NanoHTTPD.responseInvalidJson: NanoHTTPD.Response
    get()
    {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "text/plain", "JSON body is required")
    }

val NanoHTTPD.responseOk: NanoHTTPD.Response
    get()
    {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", "")
    }

val String.asJson: JSONObject?
    get()
    {
        // Any parse error, or valid JSON whose top level is not an object, such as an array, gives
        // null instead of throwing.
        return runCatching {
            JSONParser().parse(this) as JSONObject
        }.getOrNull()
    }
