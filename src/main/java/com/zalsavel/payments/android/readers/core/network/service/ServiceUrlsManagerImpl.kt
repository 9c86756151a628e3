package com.zalsavel.payments.android.readers.core.network.service

import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.commons.network.ServiceUrl
import com.zalsavel.android.commons.network.ServiceUrlsManager
import com.zalsavel.android.commons.network.Services

/**
 * The services' base URLs from the sign-in environment: "planet" for card payments, "sun" for the
 * API. An invalidated URL is looked up again on its next use.
 */
class ServiceUrlsManagerImpl(private val auth: TorlatroAuth) : ServiceUrlsManager {
    private val urls = mutableMapOf<Services, ServiceUrl>()

    @Synchronized
    override fun getUrl(service: Services): ServiceUrl = urls.getOrPut(service) {
        ServiceUrlImpl(
            when (service) {
                Services.CardPayment -> "planet"
                Services.Api -> "sun"
            }
        )
    }

    private inner class ServiceUrlImpl(private val name: String) : ServiceUrl {
        @Volatile
        private var cached: String? = null

        override val url: String
            get() = cached ?: auth.serviceUrl(name).also { cached = it }

        override fun invalidate() {
            cached = null
        }
    }
}
