/*
 * Wraps a per-model ReaderScanner in a state holder. start() moves from Initial to Scanning with a
 * scanner made by the factory, and stop() returns to Initial. mutate reacts to that transition: on
 * entry it observes and starts the inner scanner, and on exit it unsubscribes and stops it. While
 * scanning, the observer copies each reported device list into the Scanning state. Calling start()
 * outside Initial throws, so a stop() has to come between two starts.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.pairing.ReaderModelPickerScanner.State

internal class ReaderModelPickerScannerImpl(
    private val eventsLoop: EventsLoop,
    internal val readerScannerFactory: (ReaderModel) -> ReaderScanner,
    initialState: ReaderModelPickerScanner.State = ReaderModelPickerScanner.State.Initial
) : ReaderModelPickerScanner {

    override val state: MutableState<State> = MutableState.create(
        initialState, this::mutate
    )

    private val readerScannerObserver = object : StateObserver<ReaderScanner.State> {
        override fun onNext(state: ReaderScanner.State) {
            if (state is ReaderScanner.State.Scanning) {
                // A late update that finds a non-Scanning state leaves it unchanged, so results
                // cannot restart scanning after stop.
                this@ReaderModelPickerScannerImpl.state.update { old ->
                    if (old is State.Scanning) {
                        State.Scanning(
                            old.model,
                            state.devices,
                            old.readerScanner,
                        )
                    } else {
                        old
                    }
                }
            }
        }
    }

    private fun mutate(oldState: State, newState: State) {
        val oldIsScanning = oldState is State.Scanning
        val newIsScanning = newState is State.Scanning

        if (!oldIsScanning && newIsScanning) {
            // The bare cast smart-casts newState, which makes its readerScanner reachable below.
            newState as State.Scanning
            newState.readerScanner.state.addObserver(readerScannerObserver, eventsLoop)
            newState.readerScanner.action(ReaderScanner.Action.Start)
        }

        if (oldIsScanning && !newIsScanning) {
            oldState as State.Scanning
            oldState.readerScanner.state.removeObserver(readerScannerObserver)
            oldState.readerScanner.action(ReaderScanner.Action.Stop)
        }
    }


    override fun start(readerModel: ReaderModel) {
        // Each start builds a new ReaderScanner from the factory, with an empty device list until
        // the first scan update arrives.
        state.update { old ->
            when (old) {
                is State.Initial -> State.Scanning(readerModel, listOf(), readerScannerFactory(readerModel))
                else -> throw AssertionError("Should stop before starting again")
            }
        }
    }

    override fun stop() {
        // Every state goes to Initial; from Initial nothing changes, so a second stop sends no
        // further Stop action.
        state.update { old ->
            when (old) {
                else -> State.Initial
            }
        }
    }


}
