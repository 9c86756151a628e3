/*
 * Narrows another requirements checker's state to a fixed set of requirements. An observer on the
 * wrapped checker's state, run on the given events loop, maps each upstream update into this
 * checker's own state. That state reads Denied with the whole filter until the first update
 * arrives.
 */
package com.zalsavel.payments.android.readers.core

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop

class FilteredRequirementsCheckerImpl(
    private val filter: List<Requirement>,
    checker: RequirementsChecker,
    eventsLoop: EventsLoop
) : RequirementsChecker {

    override val state = MutableState.create<RequirementsChecker.State>(RequirementsChecker.State.Denied(filter))

    private val requirementsCheckerObserver = object : StateObserver<RequirementsChecker.State> {
        override fun onNext(newState: RequirementsChecker.State) {
            state.update {
                map(newState)
            }
        }
    }

    init {
        checker.state.addObserver(requirementsCheckerObserver, eventsLoop)
    }

    private fun map(state: RequirementsChecker.State): RequirementsChecker.State {
        if (state !is RequirementsChecker.State.Denied) {
            return state
        }
        // Example: filter [A, B] and upstream Denied [B, C] give Denied [B], while upstream Denied
        // [C] gives Granted.
        val filtered = state.requirements.filter { filter.contains(it) }
        if (filtered.isEmpty()) {
            return RequirementsChecker.State.Granted
        }
        return RequirementsChecker.State.Denied(filtered)
    }
}
