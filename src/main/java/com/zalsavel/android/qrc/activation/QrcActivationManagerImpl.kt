/*
 * Exposes a coarser public view of the internal QRC activation state machine. At construction it
 * subscribes to the internal state on the given events loop. It then maps every internal state to
 * a public one, dropping organization IDs, and translates public actions one-to-one into internal
 * actions.
 */
package com.zalsavel.android.qrc.activation

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop

/**
 * stateFactory takes an optional change callback and returns the public mutable state; by default
 * it creates one that starts at Unknown.
 */
internal class QrcActivationManagerImpl(private val internalApi: QrcActivationManagerInternal, eventsLoop: EventsLoop, stateFactory: ((((QrcActivationManager.State, QrcActivationManager.State) -> Unit)?) -> MutableState<QrcActivationManager.State>) = { MutableState.create(QrcActivationManager.State.Unknown, it) }) : QrcActivationManager {

    // The factory is called with null, so no change callback is attached; the state stays at its
    // initial value until the first internal update.
    override val state = stateFactory(null)

    private val stateObserver = object : StateObserver<QrcActivationManagerInternal.State> {
        override fun onNext(internalState: QrcActivationManagerInternal.State) {
            state.update { internalState.toPublicState() }
        }
    }

    init {
        // Observation begins in init, so internal updates are delivered on eventsLoop from
        // construction on.
        internalApi.state.addObserver(stateObserver, eventsLoop)
    }

    // Pre-authentication states collapse to Unknown and checking maps to Activating; for example,
    // CheckingActivation(attempt 3) becomes Activating, and Activated(orgId, true) becomes
    // Activated(true).
    private fun QrcActivationManagerInternal.State.toPublicState() =
        when (this) {
            is QrcActivationManagerInternal.State.Initial -> QrcActivationManager.State.Unknown
            is QrcActivationManagerInternal.State.Starting -> QrcActivationManager.State.Unknown
            is QrcActivationManagerInternal.State.NotAuthenticated -> QrcActivationManager.State.Unknown
            is QrcActivationManagerInternal.State.FeatureNotEnabled -> QrcActivationManager.State.FeatureNotEnabled
            is QrcActivationManagerInternal.State.NotActivated -> QrcActivationManager.State.NotActivated
            is QrcActivationManagerInternal.State.ActivationFailed -> QrcActivationManager.State.ActivationFailed(reason)
            is QrcActivationManagerInternal.State.Activating -> QrcActivationManager.State.Activating
            is QrcActivationManagerInternal.State.CheckingActivation -> QrcActivationManager.State.Activating
            is QrcActivationManagerInternal.State.Activated -> QrcActivationManager.State.Activated(enabled)
        }

    // This method never writes state itself; any resulting change shows up only through
    // stateObserver.
    override fun action(action: QrcActivationManager.Action) {
        when (action) {
            is QrcActivationManager.Action.Activate -> internalApi.action(QrcActivationManagerInternal.Action.Activate(action.id))
            is QrcActivationManager.Action.SetEnabled -> internalApi.action(QrcActivationManagerInternal.Action.SetEnabled(action.enabled))
        }
    }
}
