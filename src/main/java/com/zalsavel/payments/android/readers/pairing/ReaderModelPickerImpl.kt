/*
 * Runs a state machine that chooses which reader model to pair. Actions sent through action() are
 * posted to the events loop, and each one is reduced by the reduce overload for the current state
 * into a new State. Entering Loading or SelectModel subscribes to the user config, and each config
 * update becomes an internal action carrying the supported models; leaving both of those states
 * unsubscribes. Entering SelectModel also observes the scanner and starts it, and scan results
 * return as Detected actions that update a model's detected devices. Done and Failed keep their
 * value whatever action arrives.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.auth.model.TransactionConfig
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.pairing.ReaderModelPicker.Action
import com.zalsavel.payments.android.readers.pairing.ReaderModelPicker.Error
import com.zalsavel.payments.android.readers.pairing.ReaderModelPicker.State

internal class ReaderModelPickerImpl(
    private val supportedModelsProvider: (TransactionConfig) -> List<ReaderModel>,
    private val userConfig: com.zalsavel.android.commons.state.State<UserConfig>,
    private val eventsLoop: EventsLoop,
    private val scanner: ReaderModelPickerScanner,
    initialState: ReaderModelPicker.State = ReaderModelPicker.State.Initial
) : ReaderModelPicker {

    /**
     * Turns each config update into an internal action: a null config means not authenticated, an
     * empty supported list means no model, and anything else passes the list on.
     */
    private val userConfigObserver = object : StateObserver<UserConfig> {

        override fun onNext(state: UserConfig?) {
            if (state != null) {
                val models = supportedModelsProvider(state.transactionConfig)
                if (models.isNotEmpty()) actionInternal(Action.Internal.AvailableModels(models))
                else actionInternal(Action.Internal.NoAvailableModels)
            } else {
                actionInternal(Action.Internal.NoUserConfig)
            }
        }
    }

    private val scannerObserver = object : StateObserver<ReaderModelPickerScanner.State> {

        override fun onNext(state: ReaderModelPickerScanner.State) {
            // Only Scanning states carry results; every other scanner state produces no action.
            when (state) {
                is ReaderModelPickerScanner.State.Scanning -> {
                    actionInternal(Action.Internal.Detected(state.model, state.detected))
                }
                else -> {}
            }
        }
    }

    /**
     * mutate is handed the old and new state, so subscriptions are tied to transitions between
     * kinds of state, not to the states themselves.
     */
    override val state: MutableState<ReaderModelPicker.State> = MutableState.create(
        initialState, this::mutate
    )

    private fun mutate(oldState: State, newState: State) {

        // Loading and SelectModel both depend on config updates, so the subscription is kept
        // across the move from one to the other.
        fun State.isListeningToUserConfig() = when (this) {
            is State.Initial -> false
            is State.Loading -> true
            is State.SelectModel -> true
            is State.Done -> false
            is State.Failed -> false
        }

        // The before and after check stops a SelectModel to SelectModel update, such as new
        // detections, from adding the observers a second time.
        if (!oldState.isListeningToUserConfig() && newState.isListeningToUserConfig()) {
            userConfig.addObserver(userConfigObserver, eventsLoop)
        }

        if (oldState.isListeningToUserConfig() && !newState.isListeningToUserConfig()) {
            userConfig.removeObserver(userConfigObserver)
        }

        val oldIsSelectionModel = oldState is State.SelectModel
        val newIsSelectionModel = newState is State.SelectModel
        if (!oldIsSelectionModel && newIsSelectionModel) {
            scanner.state.addObserver(scannerObserver, eventsLoop)
            // Only the first model in the list is scanned, so Detected actions refer to that
            // model.
            scanner.start((newState as State.SelectModel).availableModels.first().readerModel)
        }

        // Leaving selection for Done or Failed detaches the observer and stops the scan.
        if (oldIsSelectionModel && !newIsSelectionModel) {
            scanner.state.removeObserver(scannerObserver)
            scanner.stop()
        }
    }

    private fun actionInternal(action: Action) {
        // Overloads are resolved at compile time, so the when is needed to narrow old and reach
        // the matching reduce.
        state.update { old ->
            val new = 
                when (old) {
                    is State.Initial -> reduce(old, action)
                    is State.Loading -> reduce(old, action)
                    is State.SelectModel -> reduce(old, action)
                    is State.Done -> reduce(old, action)
                    is State.Failed -> reduce(old, action)
                }
            Log.readerModelPicker.d("State: $old -> $new. Action: $action")
            new
        }
    }

    override fun action(action: Action) {
        // External actions run on the same events loop the observers are registered with, so
        // external and internal actions are reduced on one loop.
        eventsLoop.post {
            actionInternal(action)
        }
    }

    private fun reduce(current: State.Initial, action: Action): State {
        
        // Before loading, only Start and Stop are accepted; for example, Select in Initial throws.
        return when (action) {
            is Action.Start -> State.Loading
            is Action.Stop -> State.Failed(Error.Cancelled)
            else -> throw IllegalTransitionException(current, action)
        }
    }

    private fun reduce(current: State.Loading, action: Action): State {
        
        return when (action) {
            is Action.Stop -> State.Failed(Error.Cancelled)
            is Action.Internal.NoUserConfig -> State.Failed(Error.NotAuthenticated)
            is Action.Internal.NoAvailableModels -> State.Failed(Error.NoAvailableModel)

            is Action.Internal.AvailableModels -> {
                // One model needs no choice: [A] gives Done(A, true), while [A, B] gives
                // SelectModel with empty detection lists.
                if (action.availableModels.size == 1)
                    State.Done(action.availableModels.first(), true)
                else
                    State.SelectModel(action.availableModels.toAvailableModels())
            }

            else -> throw IllegalTransitionException(current, action)
        }
    }

    private fun List<ReaderModel>.toAvailableModels() = map { AvailableModel(it, listOf()) }

    // Keeps the devices already detected for models that are still available
    private fun List<ReaderModel>.toAvailableModels(current: List<AvailableModel>): List<AvailableModel> {
        // Models missing from the new list lose their detections, and new models start empty. For
        // example, current [A:{d1}, B:{}] with new [A, C] gives [A:{d1}, C:{}].
        return map { model ->
            AvailableModel(
                model,
                current.find { it.readerModel == model }?.detected ?: listOf()
            )
        }
    }

    private fun List<AvailableModel>.toAvailableModels(
        readerModel: ReaderModel,
        detected: List<Device>
    ): List<AvailableModel> {
        // Replaces the detected list of the matching entry only; if that model is no longer
        // listed, the entries come back unchanged.
        return map { model ->
            if (model.readerModel == readerModel)
                AvailableModel(
                    model.readerModel,
                    detected
                )
            else
                model
        }
    }


    private fun reduce(current: State.SelectModel, action: Action): State {
        // Selection stays open while config updates and scan results arrive; Select ends it, with
        // false as the second Done argument.
        return when (action) {
            is Action.Stop -> State.Failed(Error.Cancelled)
            is Action.Select -> State.Done(action.model, false)
            is Action.Internal.AvailableModels -> State.SelectModel(action.availableModels.toAvailableModels(current.availableModels))
            is Action.Internal.NoUserConfig -> State.Failed(Error.NotAuthenticated)
            is Action.Internal.NoAvailableModels -> State.Failed(Error.NoAvailableModel)
            is Action.Internal.Detected -> {
                State.SelectModel(
                    current.availableModels.toAvailableModels(
                        action.readerModel,
                        action.detected
                    )
                )
            }
            else -> {
                throw IllegalTransitionException(current, action)
            }
        }
    }

    private fun reduce(current: State.Done, action: Action): State {
        
        // Final state: a repeated Stop or a late update leaves the result as it is.
        return current
    }

    private fun reduce(current: State.Failed, action: Action): State {
        
        // A failure is also final, so the first error reported is kept.
        return current
    }

    /**
     * Extends AssertionError, which is an Error, so catch blocks written for Exception do not
     * catch it.
     */
    class IllegalTransitionException(state: State, action: Action) :
        AssertionError("Invalid action $action in state $state")

}
