/*
 * Runs one session of the card readers screens as a state machine. Every action is posted to the
 * events loop and turned into the next state by reduce. mutate, given to the state with the old
 * and new state of each change, compares the two steps and creates or releases the child
 * components each step needs: the readers info loader, the model picker, the scanner and the
 * bonder. Their states come back as Internal actions. Info wraps another state so that step keeps
 * its components, and each change also goes to the analytics reporter.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.Action as A
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State as S
import java.util.UUID

/**
 * One session of the card readers screens: the paired readers, and the pairing wizard (pick a
 * model, put the reader in pairing mode, scan, bond, confirm the check value).
 */
interface ReaderSettings {
    val id: UUID
    val state: com.zalsavel.android.commons.state.State<State>

    fun action(action: Action)

    sealed class Action {
        object Start : Action() {
            override fun toString() = "Start"
        }

        object Stop : Action() {
            override fun toString() = "Stop"
        }

        /**
         * From the paired readers to the pairing wizard.
         */
        object AddReader : Action() {
            override fun toString() = "AddReader"
        }

        /**
         * Forgets a paired reader.
         */
        class Forget(val tag: String) : Action() {
            override fun toString() = "Forget($tag)"
        }

        class SelectModel(val model: ReaderModel) : Action() {
            override fun toString() = "SelectModel($model)"
        }

        /**
         * The next step: start scanning, confirm the check value, go on bonding, retry or close
         * the wizard.
         */
        object Continue : Action() {
            override fun toString() = "Continue"
        }

        class BondDevice(val device: Device) : Action() {
            override fun toString() = "BondDevice(${device.name})"
        }

        object ShowInfo : Action() {
            override fun toString() = "ShowInfo"
        }

        object Return : Action() {
            override fun toString() = "Return"
        }

        // Internal is module-only, so only the child observers here send these.
        internal sealed class Internal : Action() {
            class Readers(val state: ReadersInfoLoader.State) : Internal() {
                override fun toString() = "Readers($state)"
            }

            class Picker(val state: ReaderModelPicker.State) : Internal() {
                override fun toString() = "Picker($state)"
            }

            class Scanner(val state: ReaderScanner.State) : Internal() {
                override fun toString() = "Scanner($state)"
            }

            class Bonder(val state: ReaderBonder.State) : Internal() {
                override fun toString() = "Bonder($state)"
            }
        }
    }

    sealed class State {
        object Initial : State() {
            override fun toString() = "Initial"
        }

        object Loading : State() {
            override fun toString() = "Loading"
        }

        class Readers(val readers: List<CardReaderState>) : State() {
            override fun toString() = "Readers(${readers.size})"
        }

        object LoadingModels : State() {
            override fun toString() = "LoadingModels"
        }

        class SelectModel(val availableModels: List<AvailableModel>) : State() {
            override fun toString() = "SelectModel(${availableModels.size})"
        }

        class StartPairingMode(val model: ReaderModel) : State() {
            override fun toString() = "StartPairingMode($model)"
        }

        /**
         * devices is the scanner's current list, replaced whole on each scanner update.
         */
        class Scanning(val model: ReaderModel, val devices: List<Device>) : State() {
            override fun toString() = "Scanning($model, ${devices.size})"
        }

        class RequirementsDenied(val model: ReaderModel, val requirementsDenied: List<Requirement>) : State() {
            override fun toString() = "RequirementsDenied($requirementsDenied)"
        }

        class CheckingBondStatus(val model: ReaderModel, val device: Device) : State() {
            override fun toString() = "CheckingBondStatus"
        }

        class Bonding(val model: ReaderModel, val device: Device) : State() {
            override fun toString() = "Bonding"
        }

        /**
         * toString leaves the code out, as the bonder's states do.
         */
        class ConfirmCode(val model: ReaderModel, val device: Device, val code: Int) : State() {
            override fun toString() = "ConfirmCode"
        }

        class ConfirmCodeOnReader(val model: ReaderModel, val device: Device, val code: Int) : State() {
            override fun toString() = "ConfirmCodeOnReader"
        }

        class AdvertisingStopNeeded(val model: ReaderModel, val device: Device) : State() {
            override fun toString() = "AdvertisingStopNeeded"
        }

        class FinalizingBonding(val model: ReaderModel, val device: Device) : State() {
            override fun toString() = "FinalizingBonding"
        }

        class BondSuccess(val tag: String, val info: CardReaderInfo) : State() {
            override fun toString() = "BondSuccess"
        }

        class BondFailed(val model: ReaderModel, val device: Device, val error: ReaderBonder.Error) : State() {
            override fun toString() = "BondFailed($error)"
        }

        /**
         * The help page, over the state it was opened from.
         */
        class Info(val previous: State) : State() {
            override fun toString() = "Info"
        }

        /**
         * Only the model picker's failure ends here; scanner and bonder failures have their own
         * states.
         */
        class Failed(val error: ReaderModelPicker.Error) : State() {
            override fun toString() = "Failed($error)"
        }

        object Stopped : State() {
            override fun toString() = "Stopped"
        }
    }

    companion object {
        /**
         * Forgetting is passed as a lambda that sends Forget to the readers manager, and the
         * reporter gets the session id as text. The child components come as factories so each
         * step can make a fresh one.
         */
        internal fun create(
            id: UUID,
            readersManager: ReadersManager,
            analytics: Analytics,
            readerInfoLoader: () -> ReadersInfoLoader,
            readerModelPicker: () -> ReaderModelPicker,
            readerScanner: (ReaderModel) -> ReaderScanner,
            readerBonder: (ReaderModel, Device) -> ReaderBonder,
            eventsLoop: EventsLoop
        ): ReaderSettings = ReaderSettingsImpl(
            id,
            { tag -> readersManager.action(ReadersManager.Action.Forget(tag)) },
            ReaderConnectorAnalyticsReporter.create(id.toString(), analytics),
            readerInfoLoader,
            readerModelPicker,
            readerScanner,
            readerBonder,
            eventsLoop
        )
    }
}

internal class ReaderSettingsImpl(
    override val id: UUID,
    private val forgetReader: (String) -> Unit,
    private val reporter: ReaderConnectorAnalyticsReporter,
    private val readerInfoLoaderFactory: () -> ReadersInfoLoader,
    private val readerModelPickerFactory: () -> ReaderModelPicker,
    private val readerScannerFactory: (ReaderModel) -> ReaderScanner,
    private val readerBonderFactory: (ReaderModel, Device) -> ReaderBonder,
    private val eventsLoop: EventsLoop
) : ReaderSettings {
    /**
     * mutate is passed in with the state and receives the old and new state of each change.
     */
    override val state: MutableState<ReaderSettings.State> = MutableState.create(S.Initial, ::mutate)

    private val logger = Log.get("ReaderSettings")

    // The components of the current step, created and released by mutate.
    private var infoLoader: ReadersInfoLoader? = null
    private var picker: ReaderModelPicker? = null
    private var scanner: ReaderScanner? = null
    private var bonder: ReaderBonder? = null

    /**
     * Each observer turns a child's state into an Internal action, so child updates are reduced
     * just like user actions.
     */
    private val infoObserver = StateObserver<ReadersInfoLoader.State> { action(A.Internal.Readers(it)) }
    private val pickerObserver = StateObserver<ReaderModelPicker.State> { action(A.Internal.Picker(it)) }
    private val scannerObserver = StateObserver<ReaderScanner.State> { action(A.Internal.Scanner(it)) }
    private val bonderObserver = StateObserver<ReaderBonder.State> { action(A.Internal.Bonder(it)) }

    /**
     * Reduction runs in a task posted to the events loop, not on the caller's stack. Actions sent
     * from child observers during mutate therefore aren't reduced re-entrantly.
     */
    override fun action(action: ReaderSettings.Action) {
        eventsLoop.post {
            state.update { current ->
                reduce(current, action).also { logger.d("State: $current -> $it. Action: $action") }
            }
        }
    }

    /**
     * These four checks map steps to components. A step that uses none of them, such as
     * StartPairingMode or BondSuccess, holds no child.
     */
    private fun S.usesInfoLoader() = this is S.Loading || this is S.Readers
    private fun S.usesPicker() = this is S.LoadingModels || this is S.SelectModel
    /**
     * Moving between Scanning and RequirementsDenied keeps the same scanner.
     */
    private fun S.usesScanner() = this is S.Scanning || this is S.RequirementsDenied
    private fun S.usesBonder() = this is S.CheckingBondStatus || this is S.Bonding || this is S.ConfirmCode ||
        this is S.ConfirmCodeOnReader || this is S.AdvertisingStopNeeded || this is S.FinalizingBonding

    /**
     * Info shows over another step, which keeps its components meanwhile.
     */
    private fun S.step(): S = if (this is S.Info) previous.step() else this

    /**
     * Each component follows one rule. It is created, observed and started when the step enters
     * its group of states, and unobserved, stopped and dropped when the step leaves that group;
     * moves inside a group keep it. For example, Scanning to RequirementsDenied keeps the scanner,
     * while Scanning to CheckingBondStatus stops the scanner and makes a bonder.
     */
    internal fun mutate(old: ReaderSettings.State, new: ReaderSettings.State) {
        // Comparing unwrapped steps means opening or closing Info never starts or stops anything:
        // Info(Readers) to Readers leaves the loader running.
        val from = old.step()
        val to = new.step()
        if (!from.usesInfoLoader() && to.usesInfoLoader()) {
            infoLoader = readerInfoLoaderFactory().also {
                // Observing before start lets changes made by start itself reach this session.
                it.state.addObserver(infoObserver, eventsLoop)
                it.start()
            }
        } else if (from.usesInfoLoader() && !to.usesInfoLoader()) {
            infoLoader?.let {
                // Removing the observer first keeps states reported while stopping from coming
                // back as actions.
                it.state.removeObserver(infoObserver)
                it.stop()
            }
            infoLoader = null
        }
        if (!from.usesPicker() && to.usesPicker()) {
            picker = readerModelPickerFactory().also {
                it.state.addObserver(pickerObserver, eventsLoop)
                it.action(ReaderModelPicker.Action.Start)
            }
        } else if (from.usesPicker() && !to.usesPicker()) {
            picker?.let {
                it.state.removeObserver(pickerObserver)
                it.action(ReaderModelPicker.Action.Stop)
            }
            picker = null
        }
        // A scanner is made only on entering Scanning. RequirementsDenied can't be entered from
        // outside the group, since only a scanner state leads there.
        if (!from.usesScanner() && to.usesScanner() && to is S.Scanning) {
            scanner = readerScannerFactory(to.model).also {
                it.state.addObserver(scannerObserver, eventsLoop)
                it.action(ReaderScanner.Action.Start)
            }
        } else if (from.usesScanner() && !to.usesScanner()) {
            scanner?.let {
                it.state.removeObserver(scannerObserver)
                it.action(ReaderScanner.Action.Stop)
            }
            scanner = null
        }
        // A bonder is made only on CheckingBondStatus, which BondDevice from Scanning alone leads
        // to. BondFailed is outside the group, so a failed bond stops the bonder, and a retry
        // through Continue scans again and later makes a fresh bonder.
        if (!from.usesBonder() && to is S.CheckingBondStatus) {
            bonder = readerBonderFactory(to.model, to.device).also {
                it.state.addObserver(bonderObserver, eventsLoop)
                it.action(ReaderBonder.Action.Start)
            }
        } else if (from.usesBonder() && !to.usesBonder()) {
            bonder?.let {
                it.state.removeObserver(bonderObserver)
                it.action(ReaderBonder.Action.Stop)
            }
            bonder = null
        }
        // The reporter sees the raw states, Info included.
        reporter.report(old, new)
    }

    /**
     * The checks run in a fixed order. Stop wins in any state, Forget works in any state without
     * changing it, Info handles its own actions, and ShowInfo comes before the per-step table.
     */
    internal fun reduce(current: ReaderSettings.State, action: ReaderSettings.Action): ReaderSettings.State {
        // Stopped uses no components, so mutate releases them all. Afterwards only Forget still
        // has an effect.
        if (action is A.Stop) return S.Stopped
        // Forget keeps the state as it is; the shown list changes only when a later Readers action
        // arrives.
        if (action is A.Forget) return current.also { forgetReader(action.tag) }
        // While Info is shown, Internal actions still advance the hidden step, so a finished scan
        // or bond is not lost. User actions other than Return are ignored, ShowInfo included, so
        // Info never nests.
        if (current is S.Info) {
            return when (action) {
                is A.Return -> current.previous
                is A.Internal -> S.Info(reduce(current.previous, action))
                else -> current
            }
        }
        if (action is A.ShowInfo) {
            return if (current is S.Initial || current is S.Stopped) current else S.Info(current)
        }
        // With no paired readers on the first load, Loading goes straight to LoadingModels, so the
        // user lands in the model picker. An empty list that arrives while Readers is shown stays
        // in Readers. Return from the picker reloads the readers, and BondSuccess and the picker's
        // Failed both lead back to Loading. BondFailed's Continue scans the same model again from
        // an empty list. SelectModel is handed to the picker, and the state waits for the picker's
        // Done.
        return when (current) {
            is S.Initial -> if (action is A.Start) S.Loading else current
            is S.Loading, is S.Readers -> when (action) {
                is A.Internal.Readers -> when (val loaded = action.state) {
                    is ReadersInfoLoader.State.Loading -> current
                    is ReadersInfoLoader.State.Loaded ->
                        if (loaded.readers.isEmpty() && current is S.Loading) S.LoadingModels else S.Readers(loaded.readers)
                }
                is A.AddReader -> S.LoadingModels
                else -> current
            }
            is S.LoadingModels, is S.SelectModel -> when (action) {
                is A.Internal.Picker -> when (val picked = action.state) {
                    is ReaderModelPicker.State.SelectModel -> S.SelectModel(picked.availableModels)
                    is ReaderModelPicker.State.Done -> S.StartPairingMode(picked.model)
                    is ReaderModelPicker.State.Failed -> S.Failed(picked.error)
                    else -> current
                }
                is A.SelectModel -> current.also { picker?.action(ReaderModelPicker.Action.Select(action.model)) }
                is A.Return -> S.Loading
                else -> current
            }
            is S.StartPairingMode -> when (action) {
                is A.Continue -> S.Scanning(current.model, emptyList())
                is A.Return -> S.LoadingModels
                else -> current
            }
            is S.Scanning -> when (action) {
                is A.Internal.Scanner -> onScanner(current.model, current, action.state)
                is A.BondDevice -> S.CheckingBondStatus(current.model, action.device)
                is A.Return -> S.StartPairingMode(current.model)
                else -> current
            }
            is S.RequirementsDenied -> when (action) {
                is A.Internal.Scanner -> onScanner(current.model, current, action.state)
                is A.Return -> S.StartPairingMode(current.model)
                else -> current
            }
            is S.CheckingBondStatus -> onBonder(current.model, current.device, current, action)
            is S.Bonding -> onBonder(current.model, current.device, current, action)
            is S.ConfirmCode -> onBonder(current.model, current.device, current, action)
            is S.ConfirmCodeOnReader -> onBonder(current.model, current.device, current, action)
            is S.AdvertisingStopNeeded -> onBonder(current.model, current.device, current, action)
            is S.FinalizingBonding -> onBonder(current.model, current.device, current, action)
            is S.BondSuccess -> when (action) {
                is A.Continue, is A.Return -> S.Loading
                else -> current
            }
            is S.BondFailed -> when (action) {
                is A.Continue -> S.Scanning(current.model, emptyList())
                is A.Return -> S.StartPairingMode(current.model)
                else -> current
            }
            is S.Failed -> when (action) {
                is A.Return, is A.Continue -> S.Loading
                else -> current
            }
            is S.Info, is S.Stopped -> current
        }
    }

    /**
     * A Cancelled scan leaves the step as it is, and any other failure goes back to
     * StartPairingMode. The scanner's Done, checking and stopping states change nothing, so
     * bonding starts only from BondDevice.
     */
    private fun onScanner(model: ReaderModel, current: S, scannerState: ReaderScanner.State): S = when (scannerState) {
        is ReaderScanner.State.Scanning -> S.Scanning(model, scannerState.devices)
        is ReaderScanner.State.RequirementsDenied -> S.RequirementsDenied(model, scannerState.requirements)
        is ReaderScanner.State.Failed -> if (scannerState.error == ReaderScanner.Error.Cancelled) current else S.StartPairingMode(model)
        else -> current
    }

    /**
     * All six bonding steps share this. Bonder states map one to one onto settings states,
     * carrying the model and device along, and Done gives BondSuccess with the reader's tag and
     * info. Continue reaches the bonder only in ConfirmCode and AdvertisingStopNeeded. Both
     * Continue and Return keep the step, so the step changes only when the bonder reports a new
     * state.
     */
    private fun onBonder(model: ReaderModel, device: Device, current: S, action: ReaderSettings.Action): S = when (action) {
        is A.Internal.Bonder -> when (val bonding = action.state) {
            is ReaderBonder.State.Initial -> current
            is ReaderBonder.State.Connecting -> S.Bonding(model, device)
            is ReaderBonder.State.ConfirmCode -> S.ConfirmCode(model, device, bonding.code)
            is ReaderBonder.State.ConfirmCodeOnReader -> S.ConfirmCodeOnReader(model, device, bonding.code)
            is ReaderBonder.State.AdvertisingStopNeeded -> S.AdvertisingStopNeeded(model, device)
            is ReaderBonder.State.Finalizing -> S.FinalizingBonding(model, device)
            is ReaderBonder.State.Done -> S.BondSuccess(bonding.tag, bonding.info)
            is ReaderBonder.State.Failed -> S.BondFailed(model, device, bonding.error)
        }
        is A.Continue -> current.also {
            // In ConfirmCodeOnReader and the other steps, Continue sends nothing.
            when (current) {
                is S.ConfirmCode -> bonder?.action(ReaderBonder.Action.ConfirmCode)
                is S.AdvertisingStopNeeded -> bonder?.action(ReaderBonder.Action.ContinueBonding)
                else -> Unit
            }
        }
        is A.Return -> current.also { bonder?.action(ReaderBonder.Action.Stop) }
        else -> current
    }
}
