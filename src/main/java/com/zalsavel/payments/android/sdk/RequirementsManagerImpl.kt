/*
 * Tracks which device and account requirements are still unmet and publishes the result as one
 * Granted or Denied state. Observers on location, Bluetooth and user-config states each turn their
 * source's new value into a list of requirements to grant and a list to deny. They then reduce the
 * current state through onRequirementChanged. Every update goes through state.update, and all
 * three observers are registered on the same events loop.
 */
package com.zalsavel.payments.android.sdk

import com.zalsavel.android.auth.TorlatroAuth
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.auth.userConfigState
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.core.LocationInfo
import com.torlatro.android.sdk.core.requirements.Requirement
import com.torlatro.android.sdk.core.requirements.RequirementsManager
import com.torlatro.android.sdk.core.requirements.RequirementsManager.State.Denied
import com.torlatro.android.sdk.core.requirements.RequirementsManager.State.Granted

/**
 * By default every Requirement starts as denied, so nothing counts as met until an observer
 * reports otherwise.
 */
internal class RequirementsManagerImpl(userConfigState: State<UserConfig>,
                                       locationInfo: LocationInfo,
                                       bluetooth: Bluetooth,
                                       eventsLoop: EventsLoop,
                                       initialState: RequirementsManager.State = Denied(Requirement.values().toList())) :
    RequirementsManager {

    /**
     * This is shared by all three observers. The default initial list comes from values(), so it
     * is already distinct and in ordinal order, and later Denied values are rebuilt through
     * distinctAndSort.
     */
    override val state: MutableState<RequirementsManager.State> = MutableState.create(initialState)

    private val bluetoothStateObserver = object : StateObserver<Bluetooth.State> {
        override fun onNext(newState: Bluetooth.State) {
            state.update { reduce(it, newState) }
        }
    }

    private val locationInfoStateObserver = object : StateObserver<LocationInfo.State> {
        override fun onNext(newState: LocationInfo.State) {
            state.update { reduce(it, newState) }
        }
    }

    private val userConfigObserver = object : StateObserver<UserConfig> {
        override fun onNext(config: UserConfig?) {
            state.update { reduce(it, config) }
        }
    }

    /**
     * Keeps Denied lists free of duplicates and in enum declaration order, so the same set of
     * unmet requirements gives an equal list whatever order the events arrived in.
     */
    private fun distinctAndSort(requirements: List<Requirement>) = requirements.distinct().sortedBy { it.ordinal }

    /**
     * Adding a requirement to Denied is idempotent: one already listed returns the same instance.
     * From Granted nothing else was unmet, so the result lists only this requirement.
     */
    private fun onRequirementDenied(current: RequirementsManager.State, requirement: Requirement): RequirementsManager.State {
        @Suppress("UNREACHABLE_CODE")
        return when (current) {
            is Denied -> {
                if (!current.requirements.contains(requirement)) {
                    return Denied(distinctAndSort(current.requirements + requirement))
                } else {
                    current
                }
            }
            is Granted -> return Denied(listOf(requirement))
        }
    }

    /**
     * Granting while already Granted is a no-op. From Denied the requirement is removed, and the
     * state becomes Granted once nothing remains.
     */
    private fun onRequirementGranted(current: RequirementsManager.State, requirement: Requirement): RequirementsManager.State {
        @Suppress("UNREACHABLE_CODE")
        return when (current) {
            is Granted -> current
            is Denied -> {
                val list = current.requirements - requirement
                // For example, Denied([BluetoothEnabled]) granted BluetoothEnabled leaves an empty
                // list and becomes Granted.
                if (list.isEmpty()) {
                    return Granted
                } else {
                    Denied(distinctAndSort(list))
                }
            }
        }
    }

    private fun onRequirementChanged(current: RequirementsManager.State,
                                     granted: List<Requirement>,
                                     denied: List<Requirement>): RequirementsManager.State {
        // Grants are applied before denials, so a requirement named in both lists ends up denied.
        val stateWithGranted = granted.fold(current) { state, requirement ->
            onRequirementGranted(state, requirement)
        }

        val newState = denied.fold(stateWithGranted) { state, requirement ->
            onRequirementDenied(state, requirement)
        }

        return newState
    }

    /**
     * Enabled meets both location requirements. Disabled still counts the permission as held but
     * denies LocationEnabled. Denied only revokes the permission and leaves LocationEnabled as it
     * was. For example, a Disabled event on a Denied state that lists both FineLocationPermission
     * and LocationEnabled removes the permission and keeps the other, leaving only
     * LocationEnabled.
     */
    private fun reduce(current: RequirementsManager.State, state: LocationInfo.State): RequirementsManager.State {
        return when (state) {
            is LocationInfo.State.Enabled -> return onRequirementChanged(current,
                    listOf(Requirement.LocationEnabled, Requirement.FineLocationPermission),
                    emptyList())
            is LocationInfo.State.Disabled -> return onRequirementChanged(current,
                    listOf(Requirement.FineLocationPermission),
                    listOf(Requirement.LocationEnabled))
            is LocationInfo.State.Denied -> return onRequirementChanged(current,
                    emptyList(),
                    listOf(Requirement.FineLocationPermission))
        }
    }

    /**
     * Only Disabled denies BluetoothEnabled; every other Bluetooth state counts as enabled.
     */
    private fun reduce(current: RequirementsManager.State, state: Bluetooth.State): RequirementsManager.State {
        return if (state is Bluetooth.State.Disabled) {
            onRequirementChanged(current,
                    emptyList(),
                    listOf(Requirement.BluetoothEnabled))
        } else {
            onRequirementChanged(current,
                    listOf(Requirement.BluetoothEnabled),
                    emptyList())
        }
    }

    /**
     * A null config denies Authentication and any non-null config grants it.
     */
    private fun reduce(current: RequirementsManager.State, userConfig: UserConfig?): RequirementsManager.State {
        return if (userConfig == null) {
            onRequirementChanged(current,
                    emptyList(),
                    listOf(Requirement.Authentication))
        } else {
            onRequirementChanged(current,
                    listOf(Requirement.Authentication),
                    emptyList())
        }
    }

    /**
     * This block runs after the observer properties above are initialised; if it were placed
     * before them, it would register null observers.
     */
    init {
        locationInfo.state.addObserver(locationInfoStateObserver, eventsLoop)
        bluetooth.state.addObserver(bluetoothStateObserver, eventsLoop)
        userConfigState.addObserver(userConfigObserver, eventsLoop)
    }
}

/**
 * Builds the manager from the auth object's user-config state. The observers are registered on the
 * background events loop unless another loop is passed.
 */
fun RequirementsManager.Companion.create(torlatroAuth: TorlatroAuth,
                                         locationInfo: LocationInfo,
                                         bluetooth: Bluetooth,
                                         eventsLoop: EventsLoop = EventsLoop.background): RequirementsManager {

    val userConfigState: State<UserConfig> = torlatroAuth.userConfigState
    return RequirementsManagerImpl(userConfigState, locationInfo, bluetooth, eventsLoop)
}
