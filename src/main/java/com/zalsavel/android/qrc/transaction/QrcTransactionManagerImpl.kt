/*
 * Adapts the internal transaction manager into a smaller public one. Internal state changes are
 * observed on the events loop and mapped to a coarser public state. Public actions are rewritten
 * as internal ones and forwarded. The public state is written only by that observer.
 */
package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.qrc.transaction.QrcTransactionManager.Action
import com.zalsavel.android.qrc.transaction.QrcTransactionManager.State
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop

class QrcTransactionManagerImpl(private val internalApi: QrcTransactionManagerInternal, eventsLoop: EventsLoop, stateFactory: ((((QrcTransactionManager.State, QrcTransactionManager.State) -> Unit)?) -> MutableState<QrcTransactionManager.State>) = { MutableState.create(QrcTransactionManager.State.NotReady, it) }) : QrcTransactionManager {
    // Created with a null mutation callback, so changes here trigger no side effects; the default
    // factory starts it at NotReady.
    override val state: MutableState<State> = stateFactory(null)

    // Initial, Starting and NotAuthenticated all collapse to NotReady, so public callers cannot
    // tell them apart; Busy exposes only the transaction's public API.
    private fun toPublicState(internalState: QrcTransactionManagerInternal.State): State {
        return when(internalState) {
            is QrcTransactionManagerInternal.State.Initial -> State.NotReady
            is QrcTransactionManagerInternal.State.Starting -> State.NotReady
            is QrcTransactionManagerInternal.State.NotAuthenticated -> State.NotReady
            is QrcTransactionManagerInternal.State.Ready -> State.Ready
            is QrcTransactionManagerInternal.State.Busy -> State.Busy(internalState.transaction.publicApi)
        }
    }

    init {
        // Mirror every internal state change as its public counterpart
        internalApi.state.addObserver(object : StateObserver<QrcTransactionManagerInternal.State> {
            override fun onNext(internalState: QrcTransactionManagerInternal.State) {
                state.update { toPublicState(internalState) }
            }
        }, eventsLoop)
    }

    override fun action(action: Action) {
        // The only public action is scheduling, which is copied field by field into its internal
        // counterpart.
        val syntheticInternalAction = when(action) {
            is Action.ScheduleTransaction -> QrcTransactionManagerInternal.Action.ScheduleTransaction(action.id, action.checkout, action.reference)
        }

        internalApi.action(syntheticInternalAction)
    }
}
