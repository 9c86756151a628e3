/*
 * Builds the JSON of two kinds of analytics events: timing events under the "herd" tag and usage
 * events under the "gdp" tag, each through an adapter that its factory creates. Both adapters
 * extend UserAwareAdapter, which watches the user configuration on the background loop and keeps
 * the latest value. Every JSON therefore starts with the device and app fields, and once a user
 * with info is known it also carries that user's UUID, organization and country. Each adapter
 * returns null for any event that is not its own type, so an event becomes JSON only in the
 * adapter that matches it.
 */
package com.zalsavel.payments.android.analytics

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.core.AppInfo
import org.json.JSONObject

/** Adds the app and the signed-in user to each event's JSON. */
internal abstract class UserAwareAdapter(userConfig: State<UserConfig>, private val appInfo: AppInfo) :
    Analytics.Adapter {

    /**
     * The observer writes this on the background loop and whichever thread builds the JSON reads
     * it, hence volatile; it stays null until the first configuration arrives.
     */
    @Volatile
    private var user: UserConfig? = null

    init {
        // Registered once in the constructor and never removed, so the adapter follows the
        // configuration for as long as it lives.
        userConfig.addObserver(StateObserver<UserConfig> { user = it }, EventsLoop.background)
    }

    /**
     * Adds the context fields to the receiver and returns that same object, so a caller can chain
     * its own fields after it.
     */
    protected fun JSONObject.putContext(): JSONObject = apply {
        put("deviceId", appInfo.deviceId)
        put("appId", appInfo.appId)
        put("appVersion", appInfo.appVersion)
        put("sdkVersion", appInfo.sdkVersion)
        // User fields are written only when a configuration with user info is known; before that
        // the JSON carries the app fields alone.
        user?.userInfo?.let {
            put("userUUID", it.userUUID)
            put("organizationUUID", it.organizationUUID)
            put("countryId", it.countryId.name)
        }
    }
}

/** Timing events: how long an operation took and how it ended. */
object Herd {
    const val TAG = "herd"

    sealed class Type(val name: String) {
        class Payment(val entryMode: String) : Type("payment")
        class PayPalQrc(val variant: String) : Type("paypal-qrc")
    }

    sealed class Result {
        object Success : Result()
        class Failure(val reason: String) : Result()
    }

    /** [start] and [end] are wall-clock milliseconds. */
    class Event(val type: Type, val start: Long, val end: Long, val result: Result) : Analytics.Event

    object Adapter {
        fun create(userConfig: State<UserConfig>, appInfo: AppInfo): Analytics.Adapter =
            object : UserAwareAdapter(userConfig, appInfo) {
                override val tag = TAG

                override fun onCreateJson(event: Analytics.Event): JSONObject? {
                    // Only Herd events become JSON; any other event gives null.
                    if (event !is Event) return null
                    return JSONObject().putContext().apply {
                        put("type", event.type.name)
                        when (val type = event.type) {
                            is Type.Payment -> put("entryMode", type.entryMode)
                            is Type.PayPalQrc -> put("variant", type.variant)
                        }
                        put("start", event.start)
                        put("end", event.end)
                        // Derived from the two timestamps; for example, start 1000 and end 1250
                        // give a duration of 250 ms.
                        put("duration", event.end - event.start)
                        when (val result = event.result) {
                            // A success writes only the result, while a failure also writes its
                            // reason.
                            Result.Success -> put("result", "SUCCESS")
                            is Result.Failure -> put("result", "FAILURE").put("reason", result.reason)
                        }
                    }
                }
            }
    }
}

/** Usage events: a user action on a page of a domain, with its details. */
object Gdp {
    const val TAG = "gdp"

    class Event(
        val domain: String,
        val subdomain: String,
        val page: String,
        val action: String,
        val payload: JSONObject
    ) : Analytics.Event

    object Adapter {
        fun create(userConfig: State<UserConfig>, appInfo: AppInfo): Analytics.Adapter =
            object : UserAwareAdapter(userConfig, appInfo) {
                override val tag = TAG

                override fun onCreateJson(event: Analytics.Event): JSONObject? {
                    // Only Gdp events become JSON; any other event gives null.
                    if (event !is Event) return null
                    return JSONObject().putContext().apply {
                        put("domain", event.domain)
                        put("subdomain", event.subdomain)
                        put("page", event.page)
                        put("action", event.action)
                        // The time is taken when the JSON is built, because the event itself
                        // carries no timestamp.
                        put("time", System.currentTimeMillis())
                        put("payload", event.payload)
                    }
                }
            }
    }
}
