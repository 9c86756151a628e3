/*
 * Declares the source of requirement state, which is either Granted or Denied with a list, and a
 * helper that narrows Denied to chosen requirements, turning it into Granted when none remain.
 */
package com.torlatro.android.sdk.core.requirements

interface RequirementsManager {

    val state: com.zalsavel.android.commons.state.State<State>

    sealed class State {
        object Granted : State()
        class Denied(val requirements: List<Requirement>) : State()
    }

    companion object
}

/**
 * For example, Denied [BluetoothEnabled] filtered by [Authentication] becomes Granted.
 */
internal fun RequirementsManager.State.filter(filterBy: List<Requirement>): RequirementsManager.State {
    if (this is RequirementsManager.State.Denied) {
        return requirements
            .filter { it in filterBy }
            .takeIf { it.any() }
            ?.let {
                RequirementsManager.State.Denied(it)
            } ?: RequirementsManager.State.Granted
    }

    return this
}
