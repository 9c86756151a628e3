/*
 * Helpers for NanoHTTPD request handling: a case-insensitive lookup in a header map for the
 * authorization and content-length headers, builders for fixed-length plain-text responses with
 * common statuses, and parsing of a body string into a JSON object. The response builders never
 * use their NanoHTTPD receiver and only call the static factory. The receiver only makes them
 * callable inside a server subclass.
 */
package com.brarilio.transport.future.extensions

import fi.iki.elonen.NanoHTTPD
import org.json.simple.JSONObject
import org.json.simple.parser.JSONParser
import java.util.Locale

fun Map<String, String>.getBasicAuth(): String?
    {
        return getHeader(this, "authorization")
    }

fun Map<String, String>.getContentLength(): Int?
    {
        // A missing header or one that is not a valid Int gives null, so "42" yields 42 while
        // "abc" or "" yields null.
        return getHeader(this, "content-length")?.toIntOrNull()
    }

// Case-insensitive header lookup; name is expected in lower case
private fun getHeader(headers: Map<String, String>, name: String): String?
{
    // Keys are lower-cased with a fixed locale, so the match does not depend on the device
    // language. If two keys differ only by case, the first one met in iteration order wins.
    val key = headers.keys.firstOrNull { "$it".lowercase(Locale.US) == name } ?: return null
    return headers[key]
}

fun NanoHTTPD.getResponseNoContent(): NanoHTTPD.Response
    {
        // Status 204 is sent with an empty body.
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NO_CONTENT, "text/plain", "")
    }

fun NanoHTTPD.getResponseMethodIsNotPost(): NanoHTTPD.Response
    {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "text/plain", "Method must be post")
    }

fun NanoHTTPD.getResponseNotFound(): NanoHTTPD.Response
    {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND, "text/plain", "Page not found")
    }

fun NanoHTTPD.getResponseNotAuthorized(): NanoHTTPD.Response
    {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.UNAUTHORIZED, "text/plain", "Unauthorized")
    }

fun NanoHTTPD.getResponseNotEnoughParams(): NanoHTTPD.Response
    {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "text/plain", "Not enough parameters")
    }

fun NanoHTTPD.getResponseNotJSON(): NanoHTTPD.Response
    {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "text/plain", "JSON body is required")
    }

fun NanoHTTPD.getResponseInvalidJson(): NanoHTTPD.Response
    {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.BAD_REQUEST, "text/plain", "JSON body is required")
    }

fun NanoHTTPD.getResponseOk(): NanoHTTPD.Response
    {
        return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK, "text/plain", "")
    }

fun String.getAsJson(): JSONObject?
    {
        // runCatching turns both a parse error and a failed cast into null. Valid JSON that is not
        // an object, such as "[1]", also gives null.
        return runCatching {
            JSONParser().parse(this) as JSONObject
        }.getOrNull()
    }
