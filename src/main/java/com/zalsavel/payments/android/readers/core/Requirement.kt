/*
 * Lists what readers need before they work and tracks which of these are denied.
 * RequirementsCheckerImpl observes the user config, the location state and the Bluetooth state on
 * the events loop. Each observer passes the requirements it grants and denies to change, which
 * keeps one denied set and publishes Granted when that set is empty, or Denied with the sorted
 * list otherwise. toFiltered passes this checker, a filter list and the loop to
 * FilteredRequirementsCheckerImpl.
 */
package com.zalsavel.payments.android.readers.core

import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.auth.userConfigState
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.core.LocationInfo

/**
 * What readers need from the user and the device.
 */
enum class Requirement {
    Authentication,
    BluetoothEnabled,
    BluetoothPermission,
    FineLocationPermission,
    LocationEnabled
}

interface RequirementsChecker {
    val state: com.zalsavel.android.commons.state.State<State>

    sealed class State {
        object Granted : State() {
            override fun toString() = "Granted"
        }

        /**
         * The denied requirements, in enum order.
         */
        class Denied(val requirements: List<Requirement>) : State() {
            override fun toString() = "Denied($requirements)"
        }
    }

    companion object {
        fun create(
            auth: TorlatroAuth,
            locationInfo: LocationInfo,
            bluetooth: Bluetooth,
            eventsLoop: EventsLoop
        ): RequirementsChecker = RequirementsCheckerImpl(auth.userConfigState, locationInfo, bluetooth, eventsLoop)
    }
}

/**
 * A checker that reports only the listed requirements of this one.
 */
fun RequirementsChecker.toFiltered(filter: List<Requirement>, eventsLoop: EventsLoop): RequirementsChecker =
    FilteredRequirementsCheckerImpl(filter, this, eventsLoop)

/**
 * Follows the sign-in, location and Bluetooth states; everything is denied until each source has
 * reported.
 */
internal class RequirementsCheckerImpl(
    userConfigState: com.zalsavel.android.commons.state.State<UserConfig?>,
    locationInfo: LocationInfo,
    bluetooth: Bluetooth,
    eventsLoop: EventsLoop
) : RequirementsChecker {
    override val state: MutableState<RequirementsChecker.State> =
        MutableState.create(RequirementsChecker.State.Denied(Requirement.values().toList()))

    // Starts with every requirement denied, so the state stays Denied until each source has
    // granted its part.
    private var denied: Set<Requirement> = Requirement.values().toSet()

    private fun change(granted: List<Requirement>, denied: List<Requirement>) {
        state.update { current ->
            val next = (this.denied - granted.toSet() + denied).sortedBy { it.ordinal }
            this.denied = next.toSet()
            when {
                // An unchanged result reuses the current object, Granted or an equal Denied list,
                // rather than making a new one.
                next.isEmpty() -> if (current is RequirementsChecker.State.Granted) current else RequirementsChecker.State.Granted
                current is RequirementsChecker.State.Denied && current.requirements == next -> current
                else -> RequirementsChecker.State.Denied(next)
            }
        }
    }

    private val userConfigObserver = StateObserver<UserConfig?> { config ->
        if (config == null) change(emptyList(), listOf(Requirement.Authentication))
        else change(listOf(Requirement.Authentication), emptyList())
    }

    // Enabled grants both location requirements. Disabled grants the permission but denies the
    // switch. Denied adds only the permission and leaves LocationEnabled as it was.
    private val locationObserver = StateObserver<LocationInfo.State> { location ->
        when (location) {
            is LocationInfo.State.Enabled ->
                change(listOf(Requirement.LocationEnabled, Requirement.FineLocationPermission), emptyList())
            is LocationInfo.State.Disabled ->
                change(listOf(Requirement.FineLocationPermission), listOf(Requirement.LocationEnabled))
            is LocationInfo.State.Denied ->
                change(emptyList(), listOf(Requirement.FineLocationPermission))
        }
    }

    // Stopped changes nothing, so the last Bluetooth requirements stand. Any state not named here
    // counts as enabled and permitted.
    private val bluetoothObserver = StateObserver<Bluetooth.State> { bluetoothState ->
        when (bluetoothState) {
            is Bluetooth.State.Disabled ->
                change(listOf(Requirement.BluetoothPermission), listOf(Requirement.BluetoothEnabled))
            is Bluetooth.State.Denied ->
                change(emptyList(), listOf(Requirement.BluetoothPermission))
            is Bluetooth.State.Stopped -> Unit
            else -> change(listOf(Requirement.BluetoothEnabled, Requirement.BluetoothPermission), emptyList())
        }
    }

    // The observers are properties declared above this block, so they are already set when they
    // are handed over; an init placed before them would register nulls.
    init {
        userConfigState.addObserver(userConfigObserver, eventsLoop)
        locationInfo.state.addObserver(locationObserver, eventsLoop)
        bluetooth.state.addObserver(bluetoothObserver, eventsLoop)
    }
}
