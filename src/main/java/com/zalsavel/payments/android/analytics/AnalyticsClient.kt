package com.zalsavel.payments.android.analytics

import com.zalsavel.android.commons.util.Log
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONArray
import org.json.JSONObject

/** Sends batches of events to one collector. */
internal interface AnalyticsClient {
    val tag: String

    /** Blocks until the collector answered; true when it took the events. */
    fun send(events: List<JSONObject>): Boolean
}

/** Posts each batch as a JSON array to the collector's URL. */
internal class HttpAnalyticsClient(override val tag: String, private val url: String, private val debug: Boolean) :
    AnalyticsClient {

    private val client = OkHttpClient.Builder().callTimeout(30, TimeUnit.SECONDS).build()

    override fun send(events: List<JSONObject>): Boolean {
        val body = JSONArray(events).toString()
        if (debug) Log.analytics.d("$tag -> $body")
        val request = Request.Builder().url(url)
            .post(body.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        return try {
            client.newCall(request).execute().use { it.isSuccessful }
        } catch (e: IOException) {
            Log.analytics.e("Sending $tag events failed", e)
            false
        }
    }

    companion object {
        /** The system property [BASE_URL_PROPERTY] replaces the collectors' base URL. */
        const val BASE_URL_PROPERTY = "zalsavel.analytics.url"

        fun baseUrl(): String = System.getProperty(BASE_URL_PROPERTY) ?: "https://analytics.zalsavel.com"
    }
}

internal object HerdAnalyticsClient {
    fun create(debug: Boolean): AnalyticsClient =
        HttpAnalyticsClient(Herd.TAG, "${HttpAnalyticsClient.baseUrl()}/herd", debug)
}

internal object GdpAnalyticsClient {
    fun create(debug: Boolean): AnalyticsClient =
        HttpAnalyticsClient(Gdp.TAG, "${HttpAnalyticsClient.baseUrl()}/gdp", debug)
}
