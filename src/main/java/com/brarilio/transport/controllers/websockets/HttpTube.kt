/*
 * Runs an embedded NanoHTTPD server that accepts authenticated requests on /resolve and forwards
 * their JSON body to the web view. serve checks, in order, the path, the Basic authorization
 * header, the decoded credentials, the Content-Length header and the body fields. It returns a
 * distinct error response at the first failure. Only a request that passes every check is wrapped
 * as a resolvePlatform action and pushed through WebViewRedirector.
 */
package com.brarilio.transport.controllers.websockets

import android.util.Base64
import com.brarilio.helpers.HostSettings
import com.brarilio.transport.controllers.offlineSync.server.readContent
import com.brarilio.transport.future.WebViewRedirector
import com.brarilio.transport.future.extensions.getAsJson
import com.brarilio.transport.future.extensions.getBasicAuth
import com.brarilio.transport.future.extensions.getContentLength
import com.brarilio.transport.future.extensions.getResponseInvalidJson
import com.brarilio.transport.future.extensions.getResponseNotAuthorized
import com.brarilio.transport.future.extensions.getResponseNotEnoughParams
import com.brarilio.transport.future.extensions.getResponseNotFound
import com.brarilio.transport.future.extensions.getResponseOk
import fi.iki.elonen.NanoHTTPD
import org.json.simple.JSONObject

class HttpTube : NanoHTTPD(HostSettings.port(SERVER_PORT)) {

    /**
     * Returns null when the Base64 text fails to decode, since runCatching swallows the exception,
     * or when the decoded text does not split into exactly two parts. So "user:pass" yields
     * ("user", "pass"), while "a:b:c" or "abc" yields null, which means a password containing a
     * colon is rejected.
     */
    private fun parseCredentials(authStr: String): Pair<String, String>? {
        val decoded = runCatching {
            Base64.decode(authStr, Base64.DEFAULT)
        }.getOrNull() ?: return null

        val splitCreds = decoded.toString(Charsets.UTF_8).split(":")
        if (splitCreds.size != 2) {
            return null
        }

        return Pair(splitCreds[0], splitCreds[1])

    }

    private fun isNeitherNullNorEmpty(str: String?): Boolean {
        return !(str == null || str.isEmpty())
    }

    /**
     * A field counts as missing when it is absent, null or stringifies to an empty string. Nested
     * objects pass, since they stringify to at least "{}".
     */
    private fun validateJson(json: JSONObject?): Boolean {
        if (json == null) {
            return false
        }

        val deviceId = json["deviceId"]?.toString()
        val appId = json["appId"]?.toString()
        val data = json["data"]?.toString()
        val msgHash = json["msgHash"]?.toString()

        return isNeitherNullNorEmpty(deviceId) && isNeitherNullNorEmpty(appId) && isNeitherNullNorEmpty(data) && isNeitherNullNorEmpty(msgHash)
    }

    override fun serve(session: IHTTPSession): Response {
        if (session.uri != PATH_RESOLVE) {
            return super.serve(session)
        }

        // A request without the authorization header gets the not-found response, not the
        // not-authorized one.
        val authHeader = session.headers.getBasicAuth() ?: return getResponseNotFound()

        // The header must begin exactly with the scheme prefix, including its case and the single
        // trailing space.
        if (authHeader.indexOf(BASIC_STR_START) != 0) {
            return getResponseNotAuthorized()
        }

        val authStr = authHeader.substring(BASIC_STR_START.length)
        val (userName, password) = parseCredentials(authStr) ?: return getResponseNotAuthorized()
        if (userName != USERNAME || password != PASSWORD) {
            return getResponseNotAuthorized()
        }

        // The body is read only up to the declared length, so a request without Content-Length is
        // rejected before any reading.
        val contentLength = session.headers.getContentLength() ?: return getResponseNotEnoughParams()
        val content = session.inputStream.readContent(contentLength)

        val json = content.getAsJson()
        if (json == null || !validateJson(json)) {
            return getResponseInvalidJson()
        }

        val jsonData = """{action:"resolvePlatform", data: ${json.toJSONString()}}"""

        WebViewRedirector.sendDataToWeb(jsonData)

        return getResponseOk()
    }

    companion object {
        private const val SERVER_PORT = 2223
        private const val PATH_RESOLVE = "/resolve"
        private const val USERNAME = "YOUR_USERNAME"
        private const val PASSWORD = "YOUR_PASSWORD"
        private const val BASIC_STR_START = "Basic "
    }
}
