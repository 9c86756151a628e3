/*
 * Schedules a single refund through the refunds manager and maps its state to the refund screen's
 * states. The first Start stores the refund info, watches the manager for a refund with the same
 * id, and then schedules it. Once that refund shows up among the active or finished ones, the
 * manager observer is dropped, and the refund's own state is followed while the screen is started.
 * Stop only detaches from the refund, so a later Start attaches again without scheduling a second
 * refund. Confirm reaches the refund only after it has been found.
 */
package com.zalsavel.payments.android.models.refunds

import android.app.Activity
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.refunds.Refund
import com.zalsavel.payments.android.payment.refunds.RefundFailureReason
import com.zalsavel.payments.android.payment.refunds.RefundInfo
import com.zalsavel.payments.android.payment.refunds.RefundPayload
import com.zalsavel.payments.android.payment.refunds.RefundsManager

/**
 * The refund as the refund screen sees it: schedules the refund of [ViewIntent.Start]'s payment
 * once, follows it and turns its states into the screen's [State]; the merchant's confirmation
 * goes back to the refund.
 */
class PaymentRefundsViewModel private constructor(private val refundsManager: RefundsManager) {

    private val _state = MutableState.create<State>(State.Initial)

    val state: com.zalsavel.android.commons.state.State<State> = _state

    /**
     * Set on the first Start only; its id links the manager's lists to this model's refund.
     */
    private var refundInfo: RefundInfo? = null
    private var refund: Refund? = null
    /**
     * Whether the screen is following; checked when the refund is found, to decide whether to
     * attach at once.
     */
    private var isStarted = false

    private val refundObserver = StateObserver<Refund.State> { refundState ->
        _state.update { refundState.toViewState() }
    }

    /** Finds the refund this model scheduled, by its id, then stops following the manager. */
    private val refundsObserver = object : StateObserver<RefundsManager.State> {
        override fun onNext(state: RefundsManager.State) {
            // There is nothing to look for until Start has stored the info.
            val id = refundInfo?.id ?: return
            if (refund == null && state is RefundsManager.State.HasRefunds) {
                (state.active + state.finished).firstOrNull { it.id == id }?.let {
                    refund = it
                    // Removed from within its own callback, so the refund is looked up only once.
                    refundsManager.state.removeObserver(this)
                    // After a Stop, attaching is left to the next Start, which finds refund set
                    // and attaches directly.
                    if (isStarted) it.state.addObserver(refundObserver, EventsLoop.main)
                }
            }
        }
    }

    fun viewIntent(intent: ViewIntent) {
        when (intent) {
            is ViewIntent.Start -> start(intent.refundInfo)
            is ViewIntent.Stop -> {
                isStarted = false
                // If the refund has not been found yet, the manager observer stays registered and
                // keeps looking.
                refund?.state?.removeObserver(refundObserver)
            }
            is ViewIntent.Confirm -> refund?.action(Refund.Action.Confirm(intent.host, intent.toolbarColor))
        }
    }

    /** The refund is scheduled once; a later Start (the screen shown again) only follows it again. */
    private fun start(info: RefundInfo) {
        // Repeated Starts without a Stop in between are ignored.
        if (isStarted) return
        isStarted = true
        val current = refund
        // Example: Start, Stop, Start before the refund is found leaves refundInfo set and refund
        // null, so neither branch runs; the manager observer, still registered, attaches once it
        // finds the refund, because isStarted is true again.
        if (current != null) {
            current.state.addObserver(refundObserver, EventsLoop.main)
        } else if (refundInfo == null) {
            refundInfo = info
            // The observer is registered before scheduling, so a manager state that already holds
            // the new refund is not missed.
            refundsManager.state.addObserver(refundsObserver, EventsLoop.main)
            refundsManager.action(RefundsManager.Action.ScheduleRefund(info))
        }
    }

    /**
     * Verifying and Refunding both show as Refunding.
     */
    private fun Refund.State.toViewState(): State = when (this) {
        is Refund.State.Initial -> State.Initial
        is Refund.State.WaitingConfirmation -> State.WaitingConfirmation
        is Refund.State.Verifying, is Refund.State.Refunding -> State.Refunding
        is Refund.State.Completed -> State.Completed(payload)
        is Refund.State.Failed -> State.Failed(reason)
    }

    /**
     * toString gives only the class name.
     */
    sealed class State {
        override fun toString(): String = javaClass.simpleName

        object Initial : State()

        object WaitingConfirmation : State()

        object Refunding : State()

        class Failed(val reason: RefundFailureReason) : State()

        class Completed(val payload: RefundPayload) : State()
    }

    sealed class ViewIntent {
        override fun toString(): String = javaClass.simpleName

        class Start(val refundInfo: RefundInfo) : ViewIntent()

        object Stop : ViewIntent()

        /** The merchant confirmed; verification opens over [host] with [toolbarColor]. */
        class Confirm(val host: Activity, val toolbarColor: Int?) : ViewIntent()
    }

    companion object {
        fun create(refundsManager: RefundsManager): PaymentRefundsViewModel = PaymentRefundsViewModel(refundsManager)
    }
}
