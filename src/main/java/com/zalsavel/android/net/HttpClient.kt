/*
 * Defines a small request and response model and a synchronous client over HttpURLConnection. A
 * request is a value holding a method, a URL, headers and an optional body. execute opens a
 * connection through the opener chosen by the Builder, writes the headers and the body, reads the
 * status and the body as UTF-8, and disconnects in every case. The Builder only passes an optional
 * SSL socket factory and trust manager on to that opener.
 */
package com.zalsavel.android.net

import java.io.IOException
import java.io.InputStream
import java.net.HttpURLConnection
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

/** Marks the request-building DSL so builders don't leak into nested blocks. */
@DslMarker
annotation class RequestDsl

enum class ContentType(val value: String) {
    FORM_URL_ENCODED("application/x-www-form-urlencoded"),
    JSON("application/json; charset=utf-8")
}

/** A request body: its bytes, type and length. */
interface RequestBody {
    val inputStream: InputStream
    val contentType: ContentType
    val contentLength: Long

    interface Builder {
        fun build(): RequestBody
    }
}

class Field(val name: String, val value: Any?) {
    @RequestDsl
    class Builder {
        var name: String = ""
        var value: Any? = null
        fun build() = Field(name, value)
    }
}

class Header(val name: String, val value: String) {
    @RequestDsl
    class Builder {
        var name: String = ""
        var value: String = ""
        fun build() = Header(name, value)
    }
}

class Url(val url: String) {
    override fun toString() = url
}

enum class Method { GET, POST }

class Request(val method: Method, val url: Url, val headers: Headers = Headers(), val body: RequestBody? = null) {
    companion object {
        fun get(url: String, block: Headers.() -> Unit = {}) = Request(Method.GET, Url(url), Headers().apply(block))
        fun post(url: String, body: RequestBody, block: Headers.() -> Unit = {}) =
            Request(Method.POST, Url(url), Headers().apply(block), body)
    }
}

class Response(val code: Int, val body: String?) {
    /**
     * Only 2xx counts as success. A 302, which execute does not follow, comes back unsuccessful.
     */
    val isSuccessful: Boolean get() = code in 200..299
}

/** A plain HTTP client on HttpURLConnection, used by the auth library. */
class HttpClient private constructor(private val opener: (Request) -> HttpURLConnection) {

    /** Runs the request on the calling thread. */
    @Throws(IOException::class)
    fun execute(request: Request): Response {
        val connection = opener(request)
        try {
            connection.requestMethod = request.method.name
            // Redirects are not followed, so a 3xx response reaches the caller as it is.
            connection.instanceFollowRedirects = false
            // Each value is added rather than set, so a name with two values is sent twice.
            request.headers.forEach { (name, values) -> values.forEach { connection.addRequestProperty(name, it) } }
            request.body?.let { body ->
                connection.doOutput = true
                connection.setRequestProperty("Content-Type", body.contentType.value)
                // The exact body length must be known. If the stream yields a different number of
                // bytes than contentLength, the write fails with an IOException.
                connection.setFixedLengthStreamingMode(body.contentLength)
                connection.outputStream.use { out -> body.inputStream.use { it.copyTo(out) } }
            }
            val code = connection.responseCode
            // Codes of 400 and above are read from errorStream, which may be null and then gives a
            // null body.
            val stream = if (code >= 400) connection.errorStream else connection.inputStream
            return Response(code, stream?.use { it.readBytes().toString(Charsets.UTF_8) })
        } finally {
            // Runs even when writing or reading throws; the IOException still reaches the caller.
            connection.disconnect()
        }
    }

    class Builder {
        private var sslSocketFactory: SSLSocketFactory? = null
        private var trustManager: X509TrustManager? = null

        fun sslSocketFactory(factory: SSLSocketFactory, trustManager: X509TrustManager) = apply {
            this.sslSocketFactory = factory
            this.trustManager = trustManager
        }

        fun build() = HttpClient(ConnectionOpener(sslSocketFactory, trustManager))
    }

    companion object {
        fun builder() = Builder()
    }
}
