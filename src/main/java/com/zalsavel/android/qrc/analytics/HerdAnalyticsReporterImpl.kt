/*
 * Records a wall-clock start time when a payment starts, and later sends one Herd event that
 * carries that start time, the current time and a success or failure result. The start time is the
 * only shared state. reportPaymentStat must run first, or the completion and failure calls send
 * nothing. Every event is tagged with a type built once from the variant.
 */
package com.zalsavel.android.qrc.analytics

import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Herd

internal class HerdAnalyticsReporterImpl(
    variant: String,
    private val analytics: Analytics,
    private val clock: PlatformClock
) :
    HerdAnalyticsReporter {

    /**
     * Null until reportPaymentStat runs. A second start overwrites it, and nothing clears it, so
     * every later completion or failure call reuses the same start.
     */
    private var started: Long? = null
    private val type = Herd.Type.PayPalQrc(variant)

    override fun reportPaymentStat() {
        started = clock.currentWallTime
    }

    override fun reportPaymentCompleted() {
        // Copying the mutable property to a local lets the null check smart-cast it to Long.
        val started = this.started
        if (started != null) {
            analytics.dispatch(
                Herd.Event(
                    type,
                    started,
                    clock.currentWallTime,
                    Herd.Result.Success
                )
            )
        }
    }

    /**
     * A null reason is placed into the template as text, so the result reads websocketError<null>.
     */
    override fun reportWebSocketFailed(reason: String?) {
        val started = this.started
        if (started != null) {
            analytics.dispatch(
                Herd.Event(
                    type,
                    started,
                    clock.currentWallTime,
                    Herd.Result.Failure("websocketError<$reason>")
                )
            )
        }
    }

    override fun reportPaymentFailed(reason: QrcTransactionFailureReason) {
        val started = this.started
        if (started != null) {
            analytics.dispatch(
                Herd.Event(
                    type,
                    started,
                    clock.currentWallTime,
                    Herd.Result.Failure(reason.toDescription())
                )
            )
        }
    }
}
