package com.zalsavel.payments.android.readers.manager

import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderState

/**
 * Follows one paired reader: maps its ReaderState to the CardReaderState the app shows, and
 * reconnects it after it drops.
 */
interface CardReaderStateObserver {
    val state: com.zalsavel.android.commons.state.State<CardReaderState>
    val reader: Reader

    fun action(action: Action)

    sealed class Action {
        class StateChanged(val state: ReaderState) : Action() {
            override fun toString() = "StateChanged($state)"
        }

        /**
         * Disconnects the reader for good.
         */
        object Destroy : Action() {
            override fun toString() = "Destroy"
        }

        object Reconnect : Action() {
            override fun toString() = "Reconnect"
        }
    }

    companion object
}

class IllegalTransitionException(state: Any, action: Any) :
    IllegalStateException("Action $action is not allowed in state $state")
