/*
 * Turns each move of the pairing wizard from one state to another into analytics events. report
 * compares the previous and the new state and, for each rule that matches, calls dispatch.
 * dispatch builds one CardReader/Pairing event whose JSON payload always holds the SDK version and
 * session id, and adds reader type, reason and device fields only when they are given. The rules
 * are not exclusive, so one call can send several events: SelectModel to Scanning sends
 * ClickedStartScanning and then ViewedScanning.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.readers.BuildConfig
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State
import com.zalsavel.payments.android.readers.pairing.ReaderSettings.State.*
import org.json.JSONObject

/**
 * readerTypeProvider turns a ReaderModel into the readerType text of the payload, so this class
 * never formats models itself.
 */
internal class ReaderConnectorAnalyticsReporterImpl(
    private val sessionId: String,
    private val readerTypeProvider: (readerModel: ReaderModel) -> String,
    private val analytics: Analytics
) : ReaderConnectorAnalyticsReporter {

    /**
     * Optional arguments left null are skipped rather than written as JSON nulls, so a payload
     * only has the keys that apply to its event.
     */
    private fun dispatch(action: String, page: String, model: ReaderModel? = null, reason: String? = null, device: Device? = null) {
        analytics.dispatch(
            Gdp.Event(
                domain = "CardReader",
                subdomain = "Pairing",
                page = page,
                action = action,
                payload = JSONObject().also {
                    it.put("sdkVersion", BuildConfig.VERSION_NAME)
                    it.put("sessionId", sessionId)
                    model?.let { model -> it.put("readerType", readerTypeProvider(model)) }
                    reason?.let { x -> it.put("reason", x) }
                    device?.let { d ->
                        it.put("name", d.name)
                        // The signal strength is widened to Long before it is stored in the
                        // payload.
                        it.put("rssi", d.rssi.toLong())
                        it.put("color", d.color.toReaderColorDescription())
                        it.put("powerState", d.isPowerOn.toPowerStateDescription())
                    }
                }
            )
        )
    }

    private fun ReaderColor.toReaderColorDescription(): String {
        return when (this) {
            // An unknown colour still writes the color key, with an empty string as its value.
            ReaderColor.Unknown -> ""
            ReaderColor.White -> "LIGHT"
            ReaderColor.Black -> "DARK"
            ReaderColor.Ocean -> "OCEAN"
        }
    }

    private fun Boolean.toPowerStateDescription(): String {
        return if (this) "ON" else "OFF"
    }

    override fun report(old: State, state: State) {
        // ----------------------------------------------------
        // SelectModel
        // ----------------------------------------------------
        if (!(old is SelectModel) && state is SelectModel) {
            dispatch(action = "ViewedWizard", page = "Wizard")
        }

        // ----------------------------------------------------
        // Scanning
        // ----------------------------------------------------
        if (old is SelectModel && state is Scanning) {
            dispatch(action = "ClickedStartScanning", page = "Scanning", model = state.model)
        }

        // Starting a scan is recorded both from model selection and from the pairing-mode screen;
        // either way ViewedScanning below fires as well.
        if (old is StartPairingMode && state is Scanning) {
            dispatch(action = "ClickedStartScanning", page = "Scanning", model = state.model)
        }

        if (!(old is Scanning) && state is Scanning) {
            dispatch(action = "ViewedScanning", page = "Scanning", model = state.model)
        }

        // Scanning to Scanning means the device list changed. A device counts as new when no old
        // device has the same address and power flag, so a known reader that switches on is
        // reported again. find keeps only the first such device: with old [A on] and new [A on, B
        // off, C on], only B is sent.
        if (old is Scanning && state is Scanning) {
            val newDevice = state.devices.find { d1 ->
                old.devices.none { d2 ->
                    d1.address == d2.address && d1.isPowerOn == d2.isPowerOn
                }
            }

            if (newDevice != null) {
                dispatch(action = "FoundDevice", page = "Scanning", model = state.model, device = newDevice)
            }
        }

        // These exits are reported as a cancellation and use old.model, the model that was being
        // scanned for.
        if (old is Scanning && state.let { it is CheckingBondStatus || it is StartPairingMode || it is LoadingModels }) {
            dispatch(action = "ExitedScanning", page = "Scanning", model = old.model, reason = "Cancelled")
        }

        if (old is Scanning && state is RequirementsDenied) {
            // Only the first denied requirement becomes the reason, so this needs the list to hold
            // at least one entry. With [BluetoothEnabled, FineLocationPermission] the reason is
            // BluetoothDisabled.
            val reason = when (state.requirementsDenied.first()) {
                Requirement.FineLocationPermission -> "MissingPermission"
                Requirement.LocationEnabled -> "LocationDisabled"
                Requirement.BluetoothEnabled -> "BluetoothDisabled"
                Requirement.BluetoothPermission -> "BluetoothPermission"
                Requirement.Authentication -> "Authentication"
            }
            dispatch(action = "ExitedScanning", page = "Scanning", model = old.model, reason = reason)
        }

        // ----------------------------------------------------
        // Bonding
        // ----------------------------------------------------
        if (old is CheckingBondStatus && state is Bonding) {
            // Bonding start is counted only when it follows a bond status check, not on every
            // entry into Bonding.
            dispatch(action = "ViewedBondingStarted", page = "Bonding", model = state.model)
        }

        if (!(old is ConfirmCode) && state is ConfirmCode) {
            dispatch(action = "ViewedConfirmCode", page = "Bonding", model = state.model)
        }

        if (old is ConfirmCode && state is ConfirmCodeOnReader) {
            dispatch(action = "ClickedConfirmOnPhone", page = "Bonding", model = state.model)
        }

        if (old is ConfirmCodeOnReader && state is FinalizingBonding) {
            dispatch(action = "ClickedConfirmOnReader", page = "Bonding", model = state.model)
        }

        if (!(old is FinalizingBonding) && state is FinalizingBonding) {
            dispatch(action = "ViewedBondingFinalizing", page = "Bonding", model = state.model)
        }

        if (!(old is AdvertisingStopNeeded) && state is AdvertisingStopNeeded) {
            dispatch(action = "ViewedAdvertisingStopNeeded", page = "Bonding", model = state.model)
        }

        if (!(old is BondSuccess) && state is BondSuccess) {
            // BondSuccess gives its model through info rather than directly.
            dispatch(action = "ViewedBondingFinished", page = "Bonding", model = state.info.model)
        }

        // The when covers every error, so each failure sends exactly one event with a fixed reason
        // text.
        if (!(old is BondFailed) && state is BondFailed) {
            dispatch(
                action = "ViewedBondingFailed",
                page = "Bonding",
                model = state.model,
                reason = when (state.error) {
                    ReaderBonder.Error.Cancelled -> "Canceled"
                    ReaderBonder.Error.Failed -> "Failed"
                    ReaderBonder.Error.TransportError -> "TransportError"
                    ReaderBonder.Error.InvalidHardware -> "HardwareError"
                    ReaderBonder.Error.CodeRejected -> "CodeRejected"
                    ReaderBonder.Error.ConfirmCodeTimeout -> "Timeout"
                    ReaderBonder.Error.InvalidPublicKey -> "InvalidPublicKey"
                    ReaderBonder.Error.InvalidNonce -> "InvalidNonce"
                    ReaderBonder.Error.NoEncryption -> "NoEncryption"
                }
            )
        }

        if (!(old is Info) && state is Info) {
            // The help view sends no model, so its payload has only the version and the session
            // id.
            dispatch(action = "ViewedHelpView", page = "HelpView")
        }
    }

}
