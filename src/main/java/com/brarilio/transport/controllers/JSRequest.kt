/*
 * Runs an HTTP request described by a JSON object and reports the outcome asynchronously through a
 * Transport. runWithAction builds a Request from url, method, headers and postParams. It then
 * derives a client from the shared OkHttpClient with a per-request read timeout and optional basic
 * or digest credentials, and enqueues the call. Once enqueued, the callback sends one answer with
 * the HTTP status and body text, or statusCode -1 when no response arrives.
 */
package com.brarilio.transport.controllers

import com.burgstaller.okhttp.AuthenticationCacheInterceptor
import com.burgstaller.okhttp.CachingAuthenticatorDecorator
import com.burgstaller.okhttp.DispatchingAuthenticator
import com.burgstaller.okhttp.basic.BasicAuthenticator
import com.burgstaller.okhttp.digest.CachingAuthenticator
import com.burgstaller.okhttp.digest.Credentials
import com.burgstaller.okhttp.digest.DigestAuthenticator
import com.brarilio.transport.Transport
import java.io.IOException
import java.net.MalformedURLException
import java.util.Locale
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import okhttp3.Call
import okhttp3.Callback
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okhttp3.Response
import org.json.simple.JSONObject

class JSRequest {

    companion object {
        private const val METHOD_POST = "POST";
        private const val ERROR_RESP_NULL = "Response is null.";
        private const val ERROR_RESP_ERR_RESP_NULL = "Error. Response is null.";
        private const val ERROR_TUBE_SEND = "Tube send error";
        /**
         * Every per-request client is derived from this one through newBuilder, so they all share
         * its connection pool and dispatcher.
         */
        val sharedClient = OkHttpClient();
    }

    private fun createCallback(transport: Transport): Callback {
        // Callback handler. Will be called when request exec ends or fails
        return (object: Callback {
            override fun onResponse(call: Call, response: Response) {
                // string() reads and closes the body. Only when there is no body does data fall
                // back to a message chosen by whether the status is 2xx.
                val data = response.body?.string() ?: (if (response.isSuccessful) ERROR_RESP_NULL else ERROR_RESP_ERR_RESP_NULL);
                val resp = mapOf("statusCode" to response.code, "data" to data);
                transport.answer(JSONObject(resp), false);
            }

            override fun onFailure(call: Call, e: IOException) {
                // A statusCode of -1 keeps network failures apart from real HTTP codes. error_text
                // falls back to the exception's toString when it has no message.
                val err_resp = mapOf("statusCode" to -1, "data" to ERROR_TUBE_SEND, "error_text" to (e.message ?: "No err message (${e})"));
                transport.answer(JSONObject(err_resp), false);
            }
        });
    }

    private fun createRequestBody(method: String, data: JSONObject): RequestBody? {
        // The method is already upper-cased, so "post" matches. OkHttp rejects a null body for
        // POST, PUT and PATCH, which is why "{}" is sent when postParams is absent or not an
        // object; for example, PUT without postParams sends {}.
        val body: RequestBody? =
                if (method != METHOD_POST && method != "PUT" && method != "PATCH") null // Call without body
                else if (data["postParams"] is JSONObject) RequestBody.create("application/json".toMediaTypeOrNull(), (data["postParams"] as JSONObject).toJSONString()) // JSON body
                else RequestBody.create("application/json".toMediaTypeOrNull(), "{}"); // Empty json body

        return body;
    }

    private fun buildCall(data: JSONObject): Request {
        // Base params
        val url = (data["url"]) as String;
        // These casts throw if url or method is missing or not a string. Locale.US keeps the
        // upper-casing independent of the device locale.
        val method = (data["method"] as String).toUpperCase(Locale.US);

        // Body for POST request. Not required for simple GET
        val body = createRequestBody(method, data);

        // Headers. JSONObject may contain additional JSONObject with headers
        val headers = (data["headers"]) as? JSONObject;

        // Create call
        val builder = Request.Builder().url(url).method(method, body);

        // Add headers to call
        if (headers != null) {
            for ((key, value) in headers.entries as Iterable<Map.Entry<String, String>>) {
                builder.addHeader(key, value);
            }
        }

        // Build call
        val call: Request = builder.build();

        return call;
    }

    private fun buildClient(data: JSONObject): OkHttpClient {
        // json-simple parses whole numbers as Long, so "timeout": 5000 gives a 5 s read timeout,
        // while a missing or decimal value falls back to 10 s. Only the read timeout is
        // overridden.
        val timeout: Long = (data["timeout"] as? Long) ?: (10_000L);

        // Create client basing on sharedClient
        val builder = sharedClient.newBuilder().readTimeout(timeout, TimeUnit.MILLISECONDS);

        // Add authenticator. Supports only basic/digest auth
        if (data["auth"] is JSONObject) {
            val auth = (data["auth"] as JSONObject);
            val username = auth["username"] as String;
            val password = auth["password"] as String;
            val basicAuthenticator = BasicAuthenticator(Credentials(username, password));
            val digestAuthenticator = DigestAuthenticator(Credentials(username, password));

            // The dispatcher answers a server challenge with digest or basic, depending on its
            // scheme. The decorator caches the authenticator it used so the interceptor can
            // authenticate later requests up front. The cache is new for each request, so nothing
            // carries over between calls.
            val authenticator = DispatchingAuthenticator.Builder()
                    .with("digest", digestAuthenticator)
                    .with("basic", basicAuthenticator)
                    .build()
            val authCache = ConcurrentHashMap<String, CachingAuthenticator>();
            builder
                    .authenticator(CachingAuthenticatorDecorator(authenticator, authCache))
                    .addInterceptor(AuthenticationCacheInterceptor(authCache));
        }

        return builder.build();
    }

    @Throws(MalformedURLException::class)
    fun runWithAction(action: String, transport: Transport, data: JSONObject?) {
        if (data == null) return;

        // Null data, or any action other than makeHttpRequest, returns without answering the
        // transport.
        when (action) {
            "makeHttpRequest" -> {
                // Create and run request
                val callback = createCallback(transport);

                // Create a call
                val call = buildCall(data);

                // Get client and make call
                buildClient(data).newCall(call).enqueue(callback);
            }

        }
    }
}
