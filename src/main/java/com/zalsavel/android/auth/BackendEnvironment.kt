package com.zalsavel.android.auth

/**
 * Where the sign-in service and the backend services live. All URLs derive from [baseUrl].
 */
open class BackendEnvironment(val clientId: String, val baseUrl: String) {
    val authorizeUrl: String get() = "$baseUrl/oauth/authorize"
    val tokenUrl: String get() = "$baseUrl/oauth/token"
    val userConfigUrl: String get() = "$baseUrl/me/config"

    /** The base URL of a backend service, e.g. "planet" gives "<baseUrl>/planet/". */
    fun serviceUrl(name: String): String = "$baseUrl/$name/"
}

/**
 * The production backend. The system property [BASE_URL_PROPERTY] replaces its base URL, e.g.
 * to point it at a server on this machine.
 */
class Production(clientId: String) :
    BackendEnvironment(clientId, System.getProperty(BASE_URL_PROPERTY) ?: "https://api.zalsavel.com") {
    companion object {
        const val BASE_URL_PROPERTY = "zalsavel.backend.url"
    }
}
