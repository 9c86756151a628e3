/*
 * Defines the analytics manager contract: tagged JSON is dispatched with a scheduler, and an
 * observable state moves between Working and Ready. A lazily built process-wide instance combines
 * the Herd and Gdp clients, event storage created from the context, and the analytics events loop.
 */
package com.zalsavel.payments.android.analytics

import android.content.Context
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import org.json.JSONObject

internal interface AnalyticsManager {
    fun dispatch(tag: String, json: JSONObject, scheduler: Scheduler)
    val state: com.zalsavel.android.commons.state.State<State>
    fun startDispatching()

    sealed class State {
        class Working(val observers: List<Pair<Dispatcher, StateObserver<Dispatcher.State>>>) : State() {
            override fun toString(): String = "Working"
        }

        object Ready : State() {
            override fun toString(): String = "Ready"
        }
    }

    companion object {
        /**
         * Double-checked locking: the volatile read skips the lock once an instance exists, and
         * the second check inside synchronized keeps two threads from building separate instances.
         */
        @Volatile
        private var analytics: AnalyticsManager? = null
        fun getInstance(context: Context): AnalyticsManager =
            analytics
                ?: synchronized(this) {
                    analytics
                        ?: AnalyticsManagerImpl(
                            listOf(
                                HerdAnalyticsClient.create(false),
                                GdpAnalyticsClient.create(false)
                            ),
                            EventStorage.create(context),
                            EventsLoop.analyticsLoop
                        ).also { analyticsManager -> analytics = analyticsManager }
                }
    }
}
