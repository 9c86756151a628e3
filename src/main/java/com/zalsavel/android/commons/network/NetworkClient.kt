/*
 * Sends JSON requests to one backend service through OkHttp and hands the results back through a
 * small callback interface. Both request variants build the URL from the service's current base
 * URL plus the path, add the configured headers, tag the request with its Scope and enqueue it.
 * The response body is read fully, and the OkHttp response closed, before the callback runs.
 * Callers therefore see only a status code, a string body and a way to drop the base URL.
 */
package com.zalsavel.android.commons.network

import java.io.IOException
import okhttp3.Call
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/** A JSON client of one backend service. Paths are relative to the service's base URL. */
interface NetworkClient {
    /** POSTs [body] as JSON. */
    fun request(path: String, body: JSONObject, callback: Callback)

    /** GETs the path with [params] as query parameters. */
    fun request(path: String, params: Map<String, String>, callback: Callback)

    interface Callback {
        fun onFailure(e: IOException)
        fun onResponse(response: Response)
    }

    interface Response {
        val isSuccessful: Boolean
        val code: Int
        fun body(): String?
        /** Drops the service URL, for example after a server error. */
        fun invalidateUrl()
    }
}

internal class NetworkClientImpl(
    private val callFactory: Call.Factory,
    private val serviceUrl: ServiceUrl,
    private val headers: List<Pair<String, String>>,
    private val scope: Scope
) : NetworkClient {

    override fun request(path: String, body: JSONObject, callback: NetworkClient.Callback) {
        val request = newRequest(url(path).build())
            .post(body.toString().toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        enqueue(request, callback)
    }

    override fun request(path: String, params: Map<String, String>, callback: NetworkClient.Callback) {
        val url = url(path).apply { params.forEach { (k, v) -> addQueryParameter(k, v) } }.build()
        enqueue(newRequest(url).get().build(), callback)
    }

    /**
     * The base URL is read on every request, so a URL dropped by invalidateUrl is looked up again
     * on the next call. A leading slash is trimmed so it adds no empty path segment: "/v1/pay" and
     * "v1/pay" give the same URL.
     */
    private fun url(path: String) = serviceUrl.url.toHttpUrl().newBuilder().addPathSegments(path.trimStart('/'))

    /**
     * The Scope tag lets OkHttp interceptors read the scope with request.tag(Scope::class.java).
     */
    private fun newRequest(url: okhttp3.HttpUrl) = Request.Builder().url(url)
        .apply { headers.forEach { (name, value) -> header(name, value) } }
        .tag(Scope::class.java, scope)

    private fun enqueue(request: Request, callback: NetworkClient.Callback) {
        callFactory.newCall(request).enqueue(object : okhttp3.Callback {
            override fun onFailure(call: Call, e: IOException) = callback.onFailure(e)

            override fun onResponse(call: Call, response: okhttp3.Response) {
                // use closes the response even when reading fails. A read error turns into
                // onFailure instead of onResponse, so each request gets exactly one callback.
                val body = try {
                    response.use { it.body?.string() }
                } catch (e: IOException) {
                    return callback.onFailure(e)
                }
                callback.onResponse(object : NetworkClient.Response {
                    override val isSuccessful = response.isSuccessful
                    override val code = response.code
                    override fun body() = body
                    override fun invalidateUrl() = serviceUrl.invalidate()
                })
            }
        })
    }
}
