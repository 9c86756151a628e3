/*
 * Runs an embedded NanoHTTPD server on the port that HostSettings.port gives for 8846, and routes
 * each request by exact URI through the answers map. Paths not in the map fall back to NanoHTTPD's
 * default serve. The sync handler accepts only POST and reads exactly Content-Length bytes, which
 * must parse as JSON. It wraps the request headers and that body in a "makeHttpRequest" message
 * for onSyncReceived, then replies OK. The root path only returns a no-content response.
 */
package com.brarilio.transport.controllers.offlineSync.server

import com.brarilio.helpers.HostSettings
import com.brarilio.transport.future.extensions.getAsJson
import com.brarilio.transport.future.extensions.getContentLength
import com.brarilio.transport.future.extensions.getResponseMethodIsNotPost
import com.brarilio.transport.future.extensions.getResponseNoContent
import com.brarilio.transport.future.extensions.getResponseNotEnoughParams
import com.brarilio.transport.future.extensions.getResponseNotJSON
import com.brarilio.transport.future.extensions.getResponseOk

import fi.iki.elonen.NanoHTTPD

import org.json.simple.JSONObject

private const val SYNC_PORT = 8846
private const val PATH_WEB_INTERFACE = "/"
private const val PATH_OFFLINE_SYNC = "/offline_sync"

class HttpTube(
    private val onSyncReceived: (String) -> Unit
) : NanoHTTPD(HostSettings.port(SYNC_PORT)) {
    /**
     * Keys must equal session.uri exactly, so for example "/offline_sync/" has no entry and goes
     * to super.serve.
     */
    private val answers = mapOf(
        PATH_WEB_INTERFACE to ::serveWebInterface,
        PATH_OFFLINE_SYNC to ::serveOfflineSync
    )

    private fun serveOfflineSync(session: IHTTPSession): Response {
        if (session.method != Method.POST) {
            return getResponseMethodIsNotPost()
        }
        // A missing or negative Content-Length rejects the request before any of the body is read.
        val contentLength = session.headers.getContentLength()
            ?.takeIf { it >= 0 }
            ?: return getResponseNotEnoughParams()

        val content = session.inputStream.readContent(contentLength).getAsJson()
            ?: return getResponseNotJSON()

        // Every request header is forwarded unchanged next to the parsed body.
        val answer = JSONObject(mapOf(
            "action" to "makeHttpRequest",
            "headers" to JSONObject(session.headers),
            "body" to content
        )).toJSONString()
        // The callback runs before the response is built, so the client's OK waits until it
        // returns.
        onSyncReceived(answer)

        return getResponseOk()
    }


    private fun serveWebInterface(
        @Suppress("UNUSED_PARAMETER") session: IHTTPSession
    ): Response {
        return getResponseNoContent()
    }

    override fun serve(session: IHTTPSession): Response {
        return answers[session.uri]?.invoke(session) ?: super.serve(session)
    }
}
