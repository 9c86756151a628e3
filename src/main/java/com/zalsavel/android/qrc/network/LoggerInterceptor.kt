/*
 * Logs each outgoing request and its response at debug level through the given Log, then returns
 * the response. intercept logs the method, URL and a request body summary, then proceeds down the
 * chain. If the call itself fails, it logs the failure and rethrows it. Otherwise it logs the
 * status code and a response body summary. Errors while building either summary are logged with
 * the exception rather than raised.
 */
package com.zalsavel.android.qrc.network

import com.zalsavel.android.commons.util.Log
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.internal.http.promisesBody
import okio.Buffer
import java.io.IOException
import java.nio.charset.StandardCharsets

internal class LoggerInterceptor(private val logger: Log) : Interceptor {

    /**
     * True only when a Content-Encoding header exists and is neither identity nor gzip, ignoring
     * case. For example, "br" gives true, "GZIP" gives false, and a missing header gives false.
     */
    private fun Headers.hasUnknownBodyEncoding() = get("Content-Encoding")?.let {
        !it.equals("identity", true) && !it.equals("gzip", true)
    } ?: false

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        try {
            val bodyText = request.body?.let {
                when {
                    request.headers.hasUnknownBodyEncoding() -> "Omitted (Unknown Encoding)"
                    // Duplex and one-shot bodies are not copied, because writing them into a
                    // buffer here would use up content the real call still has to send.
                    it.isDuplex() -> "Omitted (Duplex)"
                    it.isOneShot() -> "Omitted (One-Shot)"
                    else -> Buffer().also(it::writeTo).readString(StandardCharsets.UTF_8)
                }
            } ?: "Empty"

            logger.d("App -> Backend ${request.method} ${request.url} Body: $bodyText")
        } catch (e: Exception) {
            logger.d("App -> Backend ${request.method} ${request.url}", e)
        }

        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            logger.d("App <- Backend ${request.method} ${request.url}", e)

            throw e
        }

        try {
            val responseBody = response.body
            val responseHeaders = response.headers
            val bodyText = when {
                responseBody == null -> "Empty"

                !response.promisesBody() -> "Omitted (Promise)"

                response.headers.hasUnknownBodyEncoding() -> "Omitted (Unknown Encoding)"

                else -> {
                    val contentLength = responseBody.contentLength()
                    val buffer = responseBody.source().run {
                        // Buffers the whole body into the source's own buffer without consuming
                        // it, so whoever receives the response can still read the body.
                        request(Long.MAX_VALUE)

                        buffer
                    }

                    when {
                        "gzip".equals(responseHeaders["Content-Encoding"], true) -> "Gzip (Length ${buffer.size} bytes)"

                        // contentLength is -1 when unknown, so unknown lengths are still read.
                        // Only an explicit zero length falls to "Omitted (Unknown)". Reading a
                        // clone leaves the shared buffer intact.
                        contentLength != 0L -> buffer.clone().readString(StandardCharsets.UTF_8)
                        else -> "Omitted (Unknown)"
                    }
                }
            }

            logger.d("App <- Backend ${request.method} ${request.url} ${response.code} Body: $bodyText")
        } catch (e: Exception) {
            logger.d("App <- Backend ${request.method} ${request.url} ${response.code}", e)
        } finally {
            // Returning from finally hands back the same response whatever happened while logging
            // it.
            return response
        }
    }
}
