/*
 * Turns the reader settings' state stream into screen states, and the screen's intents into
 * settings actions. Settings states are observed on the main events loop from construction. Each
 * state that maps to a screen goes through show, which records it in current and publishes it.
 * intent reads current to decide whether an intent applies, and drops those that don't fit the
 * screen shown. The reader details and pairing-mode instruction screens are pushed by show alone,
 * without telling the settings, and settings states that map to null leave the screen as it is.
 */
package com.zalsavel.payments.android.models.readers

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.pairing.AvailableModel
import com.zalsavel.payments.android.readers.pairing.Device
import com.zalsavel.payments.android.readers.pairing.ReaderBonder
import com.zalsavel.payments.android.readers.pairing.ReaderSettings

/**
 * The card readers screens over one [ReaderSettings] run: paired readers, reader details, and the
 * pairing of a new reader (model, power-on and pairing-mode instructions, scanning, bonding with
 * its check code, result). Steps that exist only on screen (reader details, the two instruction
 * pages) are kept here; the rest follows the settings' state.
 */
class ReadersSettingsViewModel private constructor(private val settings: ReaderSettings) {

    /**
     * Starts as Loading and stays there until the settings emit a state that maps to a screen.
     */
    private val _state = MutableState.create<State>(State.Loading)

    val state: com.zalsavel.android.commons.state.State<State> = _state

    /**
     * Copy of the last shown screen, read directly by intent and by the Info mapping, which takes
     * a model only when this is Scanning.
     */
    private var current: State = State.Loading
    /**
     * Only ever set to true, by a SelectModel intent; while it is false, the Scanning screen
     * reports its model as auto-selected.
     */
    private var modelWasPicked = false

    /**
     * A null mapping skips show, so both _state and current keep the previous screen.
     */
    private val settingsObserver = StateObserver<ReaderSettings.State> { settingsState ->
        settingsState.toViewState()?.let { show(it) }
    }

    init {
        // Registered at construction, before start; updates are delivered on the main events loop.
        settings.state.addObserver(settingsObserver, EventsLoop.main)
    }

    fun start() = settings.action(ReaderSettings.Action.Start)

    fun stop() = settings.action(ReaderSettings.Action.Stop)

    fun intent(intent: ViewIntent) {
        // Snapshot of the shown screen; each branch below acts only when the screen has the
        // expected type, and ignores the intent otherwise.
        val state = current
        // Continue and Return step between the two instruction pages locally. From
        // ShowPowerOnInstructions, Continue shows ShowPairingModeInstructions with the same model,
        // and Return from there shows ShowPowerOnInstructions again; only Continue on the
        // pairing-mode page, through the else branch, reaches the settings. On the Readers list,
        // Continue starts adding a reader.
        when (intent) {
            is ViewIntent.SelectReader -> if (state is State.Readers) {
                // A tag not in the shown list is ignored; the details screen is local, so the
                // settings are not told.
                state.readers.firstOrNull { it.tag == intent.tag }?.let { show(State.ReaderSelected(it)) }
            }
            is ViewIntent.ForgetReader -> if (state is State.ReaderSelected) {
                // Forget goes first with the shown reader's tag, then Return; the details screen
                // stays until the settings emit a state that maps to a screen.
                settings.action(ReaderSettings.Action.Forget(state.reader.tag))
                settings.action(ReaderSettings.Action.Return)
            }
            is ViewIntent.SelectModel -> {
                // Set before the action, so a Scanning state that follows already sees the model
                // as picked.
                modelWasPicked = true
                settings.action(ReaderSettings.Action.SelectModel(intent.model))
            }
            is ViewIntent.Continue -> when (state) {
                is State.Readers -> settings.action(ReaderSettings.Action.AddReader)
                is State.ShowPowerOnInstructions -> show(State.ShowPairingModeInstructions(state.model))
                else -> settings.action(ReaderSettings.Action.Continue)
            }
            is ViewIntent.ConfirmCode -> settings.action(ReaderSettings.Action.Continue)
            is ViewIntent.BondDevice -> if (state is State.Scanning) {
                // The address is matched against the devices of the last shown scan; an unknown
                // address sends nothing.
                state.devices.firstOrNull { it.address == intent.address }?.let { settings.action(ReaderSettings.Action.BondDevice(it)) }
            }
            is ViewIntent.Info -> settings.action(ReaderSettings.Action.ShowInfo)
            is ViewIntent.Return -> when (state) {
                is State.ReaderSelected -> settings.action(ReaderSettings.Action.Return)
                is State.ShowPairingModeInstructions -> show(State.ShowPowerOnInstructions(state.model))
                else -> settings.action(ReaderSettings.Action.Return)
            }
        }
    }

    private fun show(state: State) {
        current = state
        _state.update { state }
    }

    /** Null for the settings' in-between states, which keep the current screen. */
    private fun ReaderSettings.State.toViewState(): State? = when (this) {
        is ReaderSettings.State.Readers -> State.Readers(readers)
        is ReaderSettings.State.SelectModel -> State.SelectModel(availableModels)
        is ReaderSettings.State.StartPairingMode -> State.ShowPowerOnInstructions(model)
        is ReaderSettings.State.Scanning -> State.Scanning(model, devices, !modelWasPicked)
        is ReaderSettings.State.RequirementsDenied -> State.RequirementsDenied(requirementsDenied)
        is ReaderSettings.State.Bonding -> State.Bonding(model, device)
        is ReaderSettings.State.ConfirmCode -> State.ConfirmCode(model, device, code.toString())
        is ReaderSettings.State.ConfirmCodeOnReader -> State.ConfirmCodeOnReader(model, device, code.toString())
        is ReaderSettings.State.AdvertisingStopNeeded -> State.AdvertisingStopNeeded(model, device)
        is ReaderSettings.State.FinalizingBonding -> State.FinalizingBonding(model, device)
        is ReaderSettings.State.BondSuccess -> State.BondSuccess(info)
        is ReaderSettings.State.BondFailed -> State.BondFailed(model, device, error)
        is ReaderSettings.State.Info -> State.Info((current as? State.Scanning)?.model)
        is ReaderSettings.State.Failed, is ReaderSettings.State.Stopped -> State.Invalid
        else -> null
    }

    /**
     * toString gives only the class name, without the readers, devices or codes a screen holds.
     */
    sealed class State {
        override fun toString(): String = javaClass.simpleName

        object Loading : State()

        class Readers(val readers: List<CardReaderState>) : State()

        /**
         * Exists only on screen; it holds one entry of the last Readers list, picked by tag.
         */
        class ReaderSelected(val reader: CardReaderState) : State()

        class SelectModel(val availableModels: List<AvailableModel>) : State()

        /**
         * Built from the settings' StartPairingMode state; Return from the pairing-mode page shows
         * it again.
         */
        class ShowPowerOnInstructions(val model: ReaderModel) : State()

        /**
         * Exists only on screen; no settings state maps to it.
         */
        class ShowPairingModeInstructions(val model: ReaderModel) : State()

        /** [isModelAutoSelected]: the model was not picked on screen (only one is offered). */
        class Scanning(val model: ReaderModel, val devices: List<Device>, val isModelAutoSelected: Boolean) : State()

        class RequirementsDenied(val requirements: List<Requirement>) : State()

        class Bonding(val model: ReaderModel, val device: Device) : State()

        /**
         * code is the settings' code turned to text with toString, as in ConfirmCodeOnReader.
         */
        class ConfirmCode(val model: ReaderModel, val device: Device, val code: String) : State()

        class ConfirmCodeOnReader(val model: ReaderModel, val device: Device, val code: String) : State()

        class AdvertisingStopNeeded(val model: ReaderModel, val device: Device) : State()

        class FinalizingBonding(val model: ReaderModel, val device: Device) : State()

        class BondSuccess(val info: CardReaderInfo) : State()

        class BondFailed(val model: ReaderModel, val device: Device, val error: ReaderBonder.Error) : State()

        /**
         * model is the scanning model when info was asked for from the Scanning screen, and null
         * otherwise.
         */
        class Info(val model: ReaderModel?) : State()

        /** The settings ended; the screens close. */
        object Invalid : State()
    }

    sealed class ViewIntent {
        override fun toString(): String = javaClass.simpleName

        /**
         * Matched against the tag of each reader in the shown Readers list.
         */
        class SelectReader(val tag: String) : ViewIntent()

        object ForgetReader : ViewIntent()

        class SelectModel(val model: ReaderModel) : ViewIntent()

        object Continue : ViewIntent()

        /**
         * Sends the same Continue action as Continue's fallback, whatever screen is shown.
         */
        object ConfirmCode : ViewIntent()

        /** Bond the scanned reader with this Bluetooth [address]. */
        class BondDevice(val address: String) : ViewIntent()

        /**
         * Forwarded from any screen.
         */
        object Info : ViewIntent()

        object Return : ViewIntent()
    }

    companion object {
        /**
         * The only way to build one; building it also registers the settings observer.
         */
        fun create(settings: ReaderSettings): ReadersSettingsViewModel = ReadersSettingsViewModel(settings)
    }
}
