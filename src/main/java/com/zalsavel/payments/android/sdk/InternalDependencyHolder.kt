package com.zalsavel.payments.android.sdk

import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request

/** What the SDK's screens take from the initialised SDK. */
interface InternalDependencyHolder {
    val translations: Translations
    val analyticsReporter: InternalAnalyticsReporter

    companion object {
        /** The initialised SDK; throws before ZalsaVelSDK.init. */
        @get:JvmName("instance")
        val instance: InternalDependencyHolder
            get() = getInstance()

        fun getInstance(): InternalDependencyHolder = delegate ?: throw ZalsaVelSDKNotInitializedException()
    }
}

/** The initialised SDK, set once by ZalsaVelSDK.init. */
@Volatile
internal var delegate: ZalsaVelSDKImpl? = null

/** The call factory the backend clients use: every call goes through [client]. */
class HttpClientFactory(private val client: OkHttpClient) : Call.Factory {
    override fun newCall(request: Request): Call = client.newCall(request)
}
