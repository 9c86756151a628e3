/*
 * Combines two observed states, the readers manager's reader list and the requirements checker's
 * state, into one Loading/Loaded state. start registers one observer on each source with the
 * events loop; each callback caches its latest value in a field and then calls publish, which
 * rebuilds the combined state from both fields. The state stays Loading until both fields hold a
 * value. stop removes both observers but leaves the cached fields and the last published state as
 * they were.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.manager.ReadersManager

/**
 * Follows the paired readers while started.
 */
interface ReadersInfoLoader {
    /**
     * Starts as Loading and only changes through publish.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    fun start()
    fun stop()

    sealed class State {
        object Loading : State() {
            override fun toString() = "Loading"
        }

        // toString prints the reader count, not the readers, e.g. "Loaded(2, <requirements>)".
        class Loaded(val readers: List<CardReaderState>, val requirements: RequirementsChecker.State) : State() {
            override fun toString() = "Loaded(${readers.size}, $requirements)"
        }
    }

    companion object {
        internal fun create(eventsLoop: EventsLoop, requirementsChecker: RequirementsChecker, readersManager: ReadersManager): ReadersInfoLoader =
            ReadersInfoLoaderImpl(eventsLoop, requirementsChecker, readersManager)
    }
}

internal class ReadersInfoLoaderImpl(
    private val eventsLoop: EventsLoop,
    private val requirementsChecker: RequirementsChecker,
    private val readersManager: ReadersManager
) : ReadersInfoLoader {
    override val state: MutableState<ReadersInfoLoader.State> = MutableState.create(ReadersInfoLoader.State.Loading)

    /**
     * Null until the first manager state arrives, and again whenever the manager reports a state
     * that is neither HasReaders nor Empty.
     */
    private var readers: List<CardReaderState>? = null
    private var requirements: RequirementsChecker.State? = null

    /**
     * Copies both fields into locals so the null checks smart-cast. Example: readers = [] with
     * requirements = null gives Loading; once a requirements state arrives, the next call gives
     * Loaded(0, that state).
     */
    private fun publish() {
        val readers = readers
        val requirements = requirements
        state.update {
            if (readers == null || requirements == null) ReadersInfoLoader.State.Loading
            else ReadersInfoLoader.State.Loaded(readers, requirements)
        }
    }

    /**
     * Empty maps to an empty list, so having no paired readers still counts as loaded. Any other
     * manager state sets readers back to null, which returns the combined state to Loading.
     */
    private val readersObserver = StateObserver<ReadersManager.State> { managerState ->
        readers = when (managerState) {
            is ReadersManager.State.HasReaders -> managerState.readers
            is ReadersManager.State.Empty -> emptyList()
            else -> null
        }
        publish()
    }

    private val requirementsObserver = StateObserver<RequirementsChecker.State> { requirementsState ->
        requirements = requirementsState
        publish()
    }

    /**
     * Both observers use the same eventsLoop, so the two cached fields are written from that one
     * loop.
     */
    override fun start() {
        readersManager.state.addObserver(readersObserver, eventsLoop)
        requirementsChecker.state.addObserver(requirementsObserver, eventsLoop)
    }

    /**
     * A later start reuses whatever readers and requirements were cached before this call.
     */
    override fun stop() {
        readersManager.state.removeObserver(readersObserver)
        requirementsChecker.state.removeObserver(requirementsObserver)
    }
}
