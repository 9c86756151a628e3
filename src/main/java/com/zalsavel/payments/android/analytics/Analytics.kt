package com.zalsavel.payments.android.analytics

import android.content.Context
import com.zalsavel.android.commons.util.Log
import java.util.concurrent.TimeUnit
import org.json.JSONObject

/** Records analytics events; they are stored and sent in batches by the analytics jobs. */
interface Analytics {
    fun dispatch(event: Event)

    /** An analytics event; an [Adapter] turns it into the JSON of one collector. */
    interface Event

    interface Adapter {
        /** The collector the JSON goes to. */
        val tag: String

        /** The event's JSON, or null when the event isn't for this collector. */
        fun onCreateJson(event: Event): JSONObject?
    }

    class Builder(private val context: Context) {
        private val adapters = linkedSetOf<Adapter>()
        private var intervalMs = TimeUnit.HOURS.toMillis(1)
        private var allowRoaming = false

        fun adapter(adapter: Adapter) = apply { adapters += adapter }

        /** How often the stored events are sent; 0 sends each one right away. */
        fun interval(value: Long, unit: TimeUnit) = apply { intervalMs = unit.toMillis(value) }

        fun allowRoaming() = apply { allowRoaming = true }

        fun build(): Analytics = AnalyticsImpl(
            AnalyticsManager.getInstance(context),
            Scheduler.create(context, intervalMs, TimeUnit.MILLISECONDS, allowRoaming),
            adapters
        )
    }
}

private val analyticsLogDelegate = lazy { Log["Analytics"] }

internal val Log.Companion.analytics: Log get() = analyticsLogDelegate.value
