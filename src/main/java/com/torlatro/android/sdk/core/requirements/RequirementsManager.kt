package com.torlatro.android.sdk.core.requirements

interface RequirementsManager {

    val state: com.zalsavel.android.commons.state.State<State>

    sealed class State {
        object Granted : State()
        // Lists the unmet requirements. The fragment asks for the first one.
        class Denied(val requirements: List<Requirement>) : State()
    }

    companion object
}
