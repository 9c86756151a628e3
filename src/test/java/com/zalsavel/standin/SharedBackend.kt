package com.zalsavel.standin

import com.zalsavel.android.auth.Production
import com.zalsavel.payments.android.analytics.HttpAnalyticsClient

/**
 * One stand-in for the tests that start the whole SDK: the SDK is a process-wide singleton that
 * stays bound to the backend it was started with.
 */
object SharedBackend {
    val server: BackendStandIn by lazy {
        BackendStandIn().also {
            it.start()
            System.setProperty(Production.BASE_URL_PROPERTY, it.baseUrl)
            System.setProperty(HttpAnalyticsClient.BASE_URL_PROPERTY, it.baseUrl)
        }
    }
}
