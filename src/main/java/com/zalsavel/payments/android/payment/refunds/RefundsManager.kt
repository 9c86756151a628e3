/*
 * Entry point for refunds: it looks up card and PayPal QR payments and keeps the list of refunds
 * as observable state. create wires RefundsManagerImpl with a factory that builds one RefundImpl
 * per RefundInfo. Every refund built that way shares the same auth, network and translations and
 * takes its device info from Platform.info.
 */
package com.zalsavel.payments.android.payment.refunds

import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.qrc.paypal.refund.PayPalQrcRefundManager
import com.zalsavel.android.qrc.paypal.refund.PayPalQrcRetrieveFailureReason
import com.zalsavel.android.qrc.paypal.ui.payment.PayPalQrcPayment
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.readers.core.Translations
import java.util.UUID

/** Looks up card payments and runs their refunds. */
interface RefundsManager {
    /**
     * Either Empty, or the refunds split into an active list and a finished list.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    fun action(action: Action)

    /** Finds the card payment made with the app's reference [referenceId] and checks that it can be refunded. */
    fun retrieveCardPayment(referenceId: String, callback: Callback<CardPaymentPayload, RetrieveCardPaymentFailureReason>)

    fun retrievePayPalQrcPayment(referenceId: String, callback: Callback<PayPalQrcPayment, PayPalQrcRetrieveFailureReason>)

    /**
     * Results come back through either onSuccess or onFailure. The card payment lookup yields a
     * payload only once the payment has also been found refundable.
     */
    interface Callback<P, F> {
        fun onSuccess(payload: P)

        fun onFailure(reason: F)
    }

    sealed class State {
        object Empty : State() {
            override fun toString(): String = "Empty"
        }

        class HasRefunds(val active: List<Refund>, val finished: List<Refund>) : State() {
            override fun toString(): String = "HasRefunds"
        }
    }

    sealed class Action {
        class ScheduleRefund(val refundInfo: RefundInfo) : Action() {
            override fun toString(): String = "ScheduleRefund"
        }

        sealed class Internal : Action() {
            /**
             * Internal action that names the finished refund by its id.
             */
            class RefundFinished(val id: UUID) : Internal() {
                override fun toString(): String = "RefundFinished"
            }
        }
    }

    companion object {
        /**
         * Each refund receives the location provider rather than a fixed location, and the QR
         * refund manager is obtained through the given factory.
         */
        fun create(
            auth: TorlatroAuth,
            network: Network,
            appInfo: AppInfo,
            locationInfo: LocationInfo,
            translations: Translations,
            qrcRefundManagerFactory: () -> PayPalQrcRefundManager
        ): RefundsManager = RefundsManagerImpl(
            auth,
            network,
            translations,
            { info -> RefundImpl(auth, network, translations, info, appInfo, Platform.info, locationInfo) },
            qrcRefundManagerFactory
        )
    }
}
