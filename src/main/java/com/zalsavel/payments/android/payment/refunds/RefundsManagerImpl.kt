/*
 * Keeps a reducer-driven list of refunds and looks up card and PayPal QR-code payments so they can
 * be refunded. Every action() runs reduce inside state.update, which picks an overload by the
 * current state. Scheduling builds a Refund through refundFactory, observes it and starts it. When
 * that refund reaches Completed or Failed, the observer sends RefundFinished back through
 * action(), which moves the refund from active to finished. A card lookup first fetches the user
 * config to get the currency, then requests the payment; its response callback receives
 * checkRefundable as a function reference.
 */
package com.zalsavel.payments.android.payment.refunds

import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.Scope
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.core.data.result.Failure
import com.zalsavel.android.core.data.result.Success
import com.zalsavel.android.qrc.paypal.refund.PayPalQrcRefundManager
import com.zalsavel.android.qrc.paypal.refund.PayPalQrcRetrieveFailureReason
import com.zalsavel.android.qrc.paypal.ui.payment.PayPalQrcPayment
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.network.CardPaymentPayloadParser
import com.zalsavel.payments.android.readers.core.Translations
import java.net.URLEncoder
import java.util.Currency
import java.util.UUID
import kotlin.text.Charsets

// How many finished refunds are kept in the state
private const val MAX_FINISHED_REFUNDS_COUNT = 1

internal class RefundsManagerImpl(
    private val auth: TorlatroAuth,
    private val network: Network,
    private val translations: Translations,
    private val refundFactory: (RefundInfo) -> Refund,
    private val qrcRefundManagerFactory: () -> PayPalQrcRefundManager,
    private val eventsLoop: EventsLoop = TransactionsManager.eventsLoop
) : RefundsManager {

    /**
     * One observer is shared by every refund, so the refund id carried in the state tells which
     * refund ended. Only Completed and Failed produce an action; every other state is ignored.
     */
    private val refundObserver = object : StateObserver<Refund.State> {
        override fun onNext(state: Refund.State) {
            when (state) {
                is Refund.State.Completed -> action(RefundsManager.Action.Internal.RefundFinished(state.refundInfo.id))
                is Refund.State.Failed -> action(RefundsManager.Action.Internal.RefundFinished(state.refundInfo.id))
            }
        }
    }

    override val state: MutableState<RefundsManager.State> =
        MutableState.create(RefundsManager.State.Empty)

    /**
     * From Empty, a schedule yields HasRefunds with one active refund. A finish is ignored because
     * nothing is active yet.
     */
    private fun reduce(
        current: RefundsManager.State.Empty,
        action: RefundsManager.Action
    ): RefundsManager.State {
        return when (action) {
            is RefundsManager.Action.ScheduleRefund -> {
                RefundsManager.State.HasRefunds(
                    active = listOf(createAndStartRefund(action)),
                    finished = emptyList()
                )
            }

            is RefundsManager.Action.Internal.RefundFinished -> {
                // do nothing
                current
            }
        }
    }

    private fun reduce(
        current: RefundsManager.State.HasRefunds,
        action: RefundsManager.Action
    ): RefundsManager.State {
        return when (action) {
            is RefundsManager.Action.ScheduleRefund -> {
                val id = action.refundInfo.id
                // An id that is already active or already finished is ignored, so scheduling the
                // same refund twice never starts a second Refund.
                val hasNew = current.active.none { it.id == id } && current.finished.none { it.id == id }
                if (hasNew) {
                    RefundsManager.State.HasRefunds(
                        active = current.active + createAndStartRefund(action),
                        finished = current.finished
                    )
                } else {
                    // do nothing
                    current
                }
            }
            is RefundsManager.Action.Internal.RefundFinished -> {
                onRefundFinished(current, action.id)
            }
        }
    }

    /**
     * Runs inside the reducer, so creating and starting the refund happens as a side effect of the
     * state update.
     */
    private fun createAndStartRefund(scheduleRefund: RefundsManager.Action.ScheduleRefund): Refund {
        val refund = refundFactory.invoke(scheduleRefund.refundInfo)
        // The observer is attached before Start, so a Completed or Failed state reached while
        // starting is still seen and turned into RefundFinished.
        refund.state.addObserver(refundObserver)
        refund.action(Refund.Action.Start)
        return refund
    }

    internal fun checkRefundable(
        cardPaymentPayload: CardPaymentPayload,
        callback: RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>
    ) {
        // The UUID is URL-encoded because it becomes a path segment of the request.
        val encodedUuid = URLEncoder.encode(cardPaymentPayload.cardPaymentUUID, Charsets.UTF_8.name())
        val path = "resources/payment/card/refundable/$encodedUuid"

        Log.refundsManager.d("App -> Backend [CheckRefundable:${cardPaymentPayload.cardPaymentUUID}]")
        network.sun(Scope.Refund)
            .request(
                path,
                emptyMap(),
                CheckRefundableResponseCallback(
                    cardPaymentPayload,
                    translations,
                    callback
                )
            )
    }

    private fun doRetrieve(
        referenceId: String,
        currency: Currency,
        callback: RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>
    ) {
        // The parser is given the currency and reference so it can build the CardPaymentPayload
        // from the response.
        val params = mapOf("apiReference" to referenceId)
        val parser = CardPaymentPayloadParser(currency, referenceId)

        Log.refundsManager.d("App -> Backend [RetrieveCardPayment:$referenceId]")
        network.sun(Scope.Refund)
            .request(
                "resources/payment/card",
                params,
                RetrieveCardPaymentResponseCallback(
                    referenceId,
                    translations,
                    callback,
                    parser,
                    ::checkRefundable
                )
            )
    }

    /**
     * Returns null when the configured currency name is not a code accepted by java.util.Currency;
     * the caller then reports NotAuthorized.
     */
    private fun toCurrency(userConfig: UserConfig): Currency? {
        return try {
            Currency.getInstance(userConfig.userInfo.currency.name)
        } catch (e: IllegalArgumentException) {
            val message = "Can't get currency from name '${userConfig.userInfo.currency}'"
            Log.refundsManager.e(message, e)
            null
        }
    }

    private fun onRefundFinished(current: RefundsManager.State.HasRefunds, id: UUID): RefundsManager.State {
        // An id that is not in active, for example one that already finished, leaves the state
        // unchanged.
        val activeRefund = current.active.find { it.id == id }

        return if (activeRefund != null) {
            // The observer is detached first, so later states of this refund no longer reach the
            // manager.
            activeRefund.state.removeObserver(refundObserver)

            // Keeps only the newest entries so finished never exceeds MAX_FINISHED_REFUNDS_COUNT.
            // With the limit 1 and one finished refund, it drops max(0, 1 - 1 + 1) = 1, leaving
            // just the new refund; with none finished, it drops 0. The newest refund is always
            // last.
            val newFinished = current.finished.asSequence()
                .drop(maxOf(0, current.finished.size - MAX_FINISHED_REFUNDS_COUNT + 1))
                .plus(activeRefund)
                .toList()

            RefundsManager.State.HasRefunds(
                active = current.active - activeRefund,
                finished = newFinished
            )
        } else {
            // do nothing
            current
        }
    }

    override fun action(action: RefundsManager.Action) {
        // The reducer runs inside update, and every transition is logged with its old state, new
        // state and action.
        state.update { old ->
            reduce(old, action).also {
                Log.refundsManager.d("State $old -> $it. Action: $action")
            }
        }
    }

    internal fun reduce(
        current: RefundsManager.State,
        action: RefundsManager.Action
    ): RefundsManager.State {
        // Dispatches to the Empty or HasRefunds overload; the when covers both state types.
        return when (current) {
            is RefundsManager.State.Empty -> reduce(current, action)
            is RefundsManager.State.HasRefunds -> reduce(current, action)
        }
    }

    override fun retrieveCardPayment(
        referenceId: String,
        callback: RefundsManager.Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>
    ) {
        // Every outcome below, including the early failure, goes through the wrapper built with
        // eventsLoop.
        val proxyCallback = CallbackWrapper(eventsLoop, callback)

        // An empty reference fails with NotFound before any auth or network call.
        if (referenceId.isEmpty()) {
            proxyCallback.onFailure(RetrieveCardPaymentFailureReason.NotFound(translations))
            return
        }
        // A failed config fetch and an unusable currency both end as NotAuthorized; only a Success
        // with a valid currency reaches the network.
        auth.getUserConfigAsync { result ->
            if (result is Success) {
                val currency = toCurrency(result.value)
                if (currency != null) {
                    doRetrieve(referenceId, currency, proxyCallback)
                } else {
                    proxyCallback.onFailure(RetrieveCardPaymentFailureReason.NotAuthorized(translations))
                }
            }
            if (result is Failure) {
                proxyCallback.onFailure(RetrieveCardPaymentFailureReason.NotAuthorized(translations))
            }
        }
    }

    override fun retrievePayPalQrcPayment(
        referenceId: String,
        callback: RefundsManager.Callback<PayPalQrcPayment, PayPalQrcRetrieveFailureReason>
    ) {
        // A new QR-code refund manager is made for each call, and the caller's callback is passed
        // directly without the events-loop wrapper.
        qrcRefundManagerFactory().retrievePayment(
            referenceId,
            callback::onSuccess,
            callback::onFailure
        )
    }
}
