package com.zalsavel.payments.android.sdk.network.interceptor

import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.readers.core.network.extensions.toAuthScopes
import okhttp3.Authenticator
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import okhttp3.Route

/**
 * Adds the bearer token of the request's [Scope] tag (Payment when untagged). As the
 * authenticator it answers a 401 once: the refused token is dropped and a fresh one tried.
 */
class AuthInterceptor(private val auth: TorlatroAuth) : Interceptor, Authenticator {

    private fun Request.scopes() = (tag(Scope::class.java) ?: Scope.Payment).toAuthScopes()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.header(AUTHORIZATION) != null) return chain.proceed(request)
        val token = auth.getAccessTokenOrNull(*request.scopes()) ?: return chain.proceed(request)
        return chain.proceed(request.newBuilder().header(AUTHORIZATION, "Bearer $token").build())
    }

    override fun authenticate(route: Route?, response: Response): Request? {
        // A second 401 for the same request gives up.
        if (response.priorResponse != null) return null
        val request = response.request
        request.header(AUTHORIZATION)?.removePrefix("Bearer ")?.let { auth.invalidateAccessToken(it) }
        val token = auth.getAccessTokenOrNull(*request.scopes(), shouldRetry = true) ?: return null
        return request.newBuilder().header(AUTHORIZATION, "Bearer $token").build()
    }

    private companion object {
        const val AUTHORIZATION = "Authorization"
    }
}

/** Sends the app's user agent on every request. */
class UserAgentInterceptor(private val appInfo: AppInfo) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response =
        chain.proceed(chain.request().newBuilder().header("User-Agent", appInfo.userAgent).build())
}

/**
 * Sends requests addressed to the https://qrc_service placeholder to the user's QR-code service
 * URL, keeping the path and query.
 */
class UserServiceInterceptor(private val auth: TorlatroAuth) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        if (request.url.host != PLACEHOLDER_HOST) return chain.proceed(request)
        val base = auth.serviceUrl(QRC_SERVICE).toHttpUrl()
        val url = base.newBuilder()
            .addEncodedPathSegments(request.url.encodedPath.trimStart('/'))
            .encodedQuery(request.url.encodedQuery)
            .build()
        return chain.proceed(request.newBuilder().url(url).build())
    }

    private companion object {
        const val PLACEHOLDER_HOST = "qrc_service"
        const val QRC_SERVICE = "qrc"
    }
}
