/*
 * Drives one refund through a state machine. Start checks that the payment is refundable, Confirm
 * launches an auth verification with refund scopes, and a completed verification moves to
 * Refunding. Entering Refunding sends the refund request, and its outcome ends in Completed or
 * Failed. Every event goes through action, which posts a reduction onto the events loop, so
 * transitions are applied there and not on the caller's thread. mutate watches state changes and
 * performs the network side effect on entry to Refunding; Completed and Failed ignore further
 * actions.
 */
package com.zalsavel.payments.android.payment.refunds

import android.app.Activity
import android.graphics.Color
import com.zalsavel.android.auth.VerifySpec
import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.auth.model.AuthData
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Result
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.network.RefundRequest
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.network.extensions.toAuthScopes
import java.util.UUID

internal class RefundImpl(
    private val auth: TorlatroAuth,
    private val network: Network,
    private val translations: Translations,
    private val refundInfo: RefundInfo,
    private val appInfo: AppInfo,
    private val platformInfo: PlatformInfo,
    private val locationInfo: LocationInfo,
    private val eventsLoop: EventsLoop = TransactionsManager.eventsLoop
) : Refund {

    /**
     * Feeds the network response back into the state machine as Internal actions, reduced like any
     * other action, so they only take effect while the state is Refunding.
     */
    private val callback = object : RefundsManager.Callback<RefundPayload, RefundFailureReason> {

        override fun onSuccess(payload: RefundPayload) {
            action(Refund.Action.Internal.Completed(payload))
        }

        override fun onFailure(reason: RefundFailureReason) {
            action(Refund.Action.Internal.Failed(reason))
        }
    }

    override val reference = refundInfo.reference

    override val id = refundInfo.id

    /**
     * mutate is handed to the state holder together with Initial; its old/new signature lets it
     * react to transitions rather than to individual actions.
     */
    override val state: MutableState<Refund.State> = MutableState.create(Refund.State.Initial, ::mutate)

    private fun doVerify(refundInfo: RefundInfo, activity: Activity, toolbarColor: Int?) {

        val theme = activity.theme ?: null
        // Theme attributes are resolved only when no toolbar colour was supplied; otherwise
        // attributes stays null and the theme lookup below is skipped.
        val attributes = if (toolbarColor == null) theme?.obtainStyledAttributes(intArrayOf(android.R.attr.colorBackground)) else null
        val defaultColor = Color.WHITE
        // Without an explicit toolbar colour, the theme's background colour is used
        val color = toolbarColor ?: try {
            attributes?.getColor(0, defaultColor)
        } finally {
            // The TypedArray is recycled in finally, so it is released even if getColor throws; a
            // missing theme or attribute falls back to Color.WHITE.
            attributes?.recycle()
        } ?: defaultColor

        val spec = VerifySpec.builder()
            .setActivity(activity)
            .setToolbarColor(color)
            .addScopes(*Scope.Refund.toAuthScopes())
            .build()

        // The verification outcome comes back through onResult, which re-enters the state machine
        // via action instead of changing state directly.
        auth.verify(spec, ::onResult)
    }

    internal fun mutate(old: Refund.State, state: Refund.State) {

        // Fires only on the edge into Refunding, so a reduction that keeps Refunding (an unrelated
        // action returning this) does not resend the request.
        if (old !is Refund.State.Refunding && state is Refund.State.Refunding) {
            doRefund(refundInfo, callback)
        }

    }

    /**
     * No error or auth data is carried into the state: any failure becomes NotAuthorized while
     * Verifying, and success becomes the move to Refunding.
     */
    internal fun onResult(result: Result<AuthData, Throwable>) {
        if (result is Failure) {
            val error = result.error
            action(Refund.Action.Internal.VerificationFailed)
        }
        if (result is Success) {
            val data = result.value
            action(Refund.Action.Internal.VerificationComplete)
        }
    }

    private fun Refund.State.Initial.reduce(action: Refund.Action): Refund.State {
        return when (action) {
            is Refund.Action.Start -> if (!refundInfo.cardPayment.isRefundable()) {
                Refund.State.Failed(
                    refundInfo,
                    RefundFailureReason.NotRefundable(translations)
                )
            } else {
                Refund.State.WaitingConfirmation(refundInfo)
            }
            is Refund.Action.Cancel -> Refund.State.Failed(
                refundInfo,
                RefundFailureReason.Failed(translations)
            )
            else -> this
        }
    }

    /**
     * Posting defers the update, so callers, including the auth and network callbacks, never
     * reduce the state on their own thread.
     */
    override fun action(action: Refund.Action) {
        eventsLoop.post {
            state.update { s ->
                val state = s.reduce(action)
                Log.refund.d("State $s -> $state. Action: $action")
                state
            }
        }
    }

    private fun Refund.State.WaitingConfirmation.reduce(action: Refund.Action): Refund.State {
        return when (action) {
            is Refund.Action.Confirm -> {
                // Confirm is the only action that starts verification, using its host activity and
                // optional colour; the verify call is made during the reduction, before Verifying
                // is stored.
                doVerify(this@RefundImpl.refundInfo, action.host, action.toolbarColor)
                Refund.State.Verifying(refundInfo = refundInfo, auth = auth)
            }
            is Refund.Action.Cancel -> Refund.State.Failed(
                this@RefundImpl.refundInfo,
                RefundFailureReason.Failed(translations)
            )
            else -> this
        }
    }

    internal fun doRefund(
        refundInfo: RefundInfo,
        callback: RefundsManager.Callback<RefundPayload, RefundFailureReason>
    ) {
        // Combines app, platform and last known location with the amount, card payment UUID and
        // reference; RefundResponseCallback turns the backend reply into the callback's success or
        // failure.
        val request = RefundRequest.create(appInfo, platformInfo, locationInfo.lastKnown)
            .amount(refundInfo.amount)
            .cardPaymentUuid(refundInfo.cardPayment.cardPaymentUUID)
            .reference(refundInfo.reference)
            .build()

        Log.refundsManager.d("App -> Backend [Refund] $request")

        network.planet(Scope.Refund).request(
            "refund",
            request,
            RefundResponseCallback(refundInfo, translations, callback)
        )
    }

    internal fun Refund.State.reduce(action: Refund.Action): Refund.State {
        // Exhaustive when over the six states; in each branch the smart cast selects the matching
        // private overload, so a new state needs both a branch here and its own reduce.
        return when (this) {
            is Refund.State.Initial -> reduce(action)
            is Refund.State.WaitingConfirmation -> reduce(action)
            is Refund.State.Verifying -> reduce(action)
            is Refund.State.Refunding -> reduce(action)
            is Refund.State.Failed -> reduce(action)
            is Refund.State.Completed -> reduce(action)
        }
    }

    private fun Refund.State.Verifying.reduce(action: Refund.Action): Refund.State {
        return when (action) {
            is Refund.Action.Cancel -> Refund.State.Failed(
                this@RefundImpl.refundInfo,
                RefundFailureReason.Failed(translations)
            )
            is Refund.Action.Internal.VerificationComplete -> Refund.State.Refunding(this@RefundImpl.refundInfo)
            is Refund.Action.Internal.VerificationFailed -> Refund.State.Failed(
                refundInfo,
                RefundFailureReason.NotAuthorized(translations)
            )
            else -> this
        }
    }

    private fun Refund.State.Refunding.reduce(action: Refund.Action): Refund.State {
        return when (action) {
            is Refund.Action.Internal.Completed -> Refund.State.Completed(
                refundInfo = this@RefundImpl.refundInfo,
                payload = action.payload
            )
            is Refund.Action.Internal.Failed -> Refund.State.Failed(
                refundInfo = this@RefundImpl.refundInfo,
                reason = action.reason
            )
            else -> this
        }
    }

    /**
     * Completed and Failed are terminal: every action, including Cancel, leaves them unchanged.
     */
    private fun Refund.State.Completed.reduce(action: Refund.Action): Refund.State = this
    private fun Refund.State.Failed.reduce(action: Refund.Action): Refund.State = this
}
