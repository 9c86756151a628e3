/*
 * Opens an HttpURLConnection for a Request's URL and can be invoked as a function. When the URL is
 * HTTPS and both a socket factory and trust manager were given, the supplied socket factory is
 * set; otherwise platform defaults stay.
 */
package com.zalsavel.android.net

import java.net.HttpURLConnection
import java.net.URL
import java.security.SecureRandom

import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.SSLSocketFactory
import javax.net.ssl.X509TrustManager

class ConnectionOpener(private val sslSocketFactory: SSLSocketFactory?,
                       private val trustManager: X509TrustManager?) : (Request) -> HttpURLConnection {

    override fun invoke(request: Request): HttpURLConnection {
        val url = URL(request.url.url)
        // The cast throws ClassCastException for schemes that don't yield an HTTP connection.
        val connection = url.openConnection() as HttpURLConnection
        if (connection is HttpsURLConnection && sslSocketFactory != null && trustManager != null) {
            val sslContext = SSLContext.getInstance("TLS")
            sslContext.init(null, arrayOf(trustManager), SecureRandom())
            connection.sslSocketFactory = sslSocketFactory
        }
        return connection
    }
}
