/*
 * Sends each event through the first adapter, in the set's iteration order, whose onCreateJson
 * returns non-null, and passes that JSON with the adapter's tag to the manager.
 */
package com.zalsavel.payments.android.analytics

internal class AnalyticsImpl(
    private val manager: AnalyticsManager,
    private val scheduler: Scheduler,
    private val adapters: Set<Analytics.Adapter>
) : Analytics {
    override fun dispatch(event: Analytics.Event) {
        for (adapter in adapters) {
            val json = adapter.onCreateJson(event)
            if (json != null) {
                manager.dispatch(adapter.tag, json, scheduler)
                return
            }
        }
        // Reached only when every adapter returned null.
        throw AssertionError("No adapter for event $event")
    }
}
