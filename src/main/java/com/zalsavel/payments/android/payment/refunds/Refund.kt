package com.zalsavel.payments.android.payment.refunds

import android.app.Activity
import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.payments.android.payment.TransactionReference
import java.util.UUID

/** One refund of a card payment, driven as a state machine by [action]s (see RefundImpl). */
interface Refund {
    val id: UUID
    val reference: TransactionReference
    val state: com.zalsavel.android.commons.state.State<State>

    fun action(action: Action)

    sealed class State {
        override fun toString(): String = javaClass.simpleName

        object Initial : State()

        class WaitingConfirmation(val refundInfo: RefundInfo) : State()

        /** The merchant confirms the refund with their credentials. */
        class Verifying(val refundInfo: RefundInfo, val auth: TorlatroAuth) : State()

        class Refunding(val refundInfo: RefundInfo) : State()

        class Completed(val refundInfo: RefundInfo, val payload: RefundPayload) : State()

        class Failed(val refundInfo: RefundInfo, val reason: RefundFailureReason) : State()
    }

    sealed class Action {
        override fun toString(): String = javaClass.simpleName

        object Start : Action()

        object Cancel : Action()

        /** The merchant confirmed on [host]; verification opens over it with [toolbarColor]. */
        class Confirm(val host: Activity, val toolbarColor: Int?) : Action()

        sealed class Internal : Action() {
            object VerificationComplete : Internal()

            object VerificationFailed : Internal()

            class Completed(val payload: RefundPayload) : Internal()

            class Failed(val reason: RefundFailureReason) : Internal()
        }
    }
}
