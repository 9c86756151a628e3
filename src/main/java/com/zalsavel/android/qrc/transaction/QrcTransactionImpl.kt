/*
 * Exposes an internal QRC transaction through a smaller public state and action interface. On
 * construction it observes the internal state on the given events loop and turns each internal
 * state into a public one, folding several internal steps into shared public states. Cancel is the
 * only public action, and it is forwarded to the internal API.
 */
package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop

internal class QrcTransactionImpl(
    private val internalApi: QrcTransactionInternal,
    eventsLoop: EventsLoop
) : QrcTransaction {
    override val info: QrcTransactionInfo = internalApi.info

    /**
     * Stays Initial until the observer receives an internal state.
     */
    override val state: MutableState<QrcTransaction.State> = MutableState.create(QrcTransaction.State.Initial)

    private val stateObserver = object : StateObserver<QrcTransactionInternal.State> {
        override fun onNext(value: QrcTransactionInternal.State) {
            // Replaces the public state with the mapped value on every internal emission, so the
            // public state follows the latest internal one.
            state.update { value.toPublicState() }
        }
    }

    init {
        internalApi.state.addObserver(stateObserver, eventsLoop)
    }

    /**
     * For example, FetchingUrl, Connecting and Subscribing all become Starting, and Processed and
     * FetchingResult both become Authorizing; only Subscribed passes data on, namely the session
     * payload.
     */
    private fun QrcTransactionInternal.State.toPublicState(): QrcTransaction.State {
        return when (this) {
            is QrcTransactionInternal.State.Initial -> QrcTransaction.State.Initial
            is QrcTransactionInternal.State.FetchingUrl -> QrcTransaction.State.Starting
            is QrcTransactionInternal.State.HasSocket.Connecting -> QrcTransaction.State.Starting
            is QrcTransactionInternal.State.HasSocket.Subscribing -> QrcTransaction.State.Starting
            is QrcTransactionInternal.State.HasSocket.Subscribed -> {
                QrcTransaction.State.QrCodePayload(session.payload)
            }
            is QrcTransactionInternal.State.HasSocket.Scanned -> QrcTransaction.State.Scanned
            is QrcTransactionInternal.State.HasSocket.Processed -> QrcTransaction.State.Authorizing
            is QrcTransactionInternal.State.FetchingResult -> QrcTransaction.State.Authorizing
            is QrcTransactionInternal.State.Completed -> QrcTransaction.State.Completed(payment)
            is QrcTransactionInternal.State.Failed -> QrcTransaction.State.Failed(reason)
        }
    }

    override fun action(action: QrcTransaction.Action) {
        when (action) {
            QrcTransaction.Action.Cancel -> {
                internalApi.action(QrcTransactionInternal.Action.Cancel)
            }
        }
    }
}
