/*
 * The writable side of the adapter: the state can be changed and actions can be sent. The other
 * parts use actions to move the state machine: locks ask to Bond or Connect and report Bonded or
 * Connected when done, and scanners start and stop their scans.
 */
package com.zalsavel.payments.android.bluetooth

import com.zalsavel.android.commons.state.MutableState

/**
 * The writable side of [Bluetooth]: scanners, peripherals and locks drive its state by actions.
 */
interface BluetoothController : Bluetooth {
    /**
     * Narrowed to a mutable state, so the controller's users can read it under its lock with
     * update.
     */
    override val state: MutableState<Bluetooth.State>

    /**
     * An action the current state does not allow leaves the state unchanged, which is why
     * ConnectionLock sends Connect again until Connecting appears.
     */
    fun action(action: Action)

    sealed class Action {
        object TurnOn : Action() {
            override fun toString() = "TurnOn"
        }

        object TurnOff : Action() {
            override fun toString() = "TurnOff"
        }

        object Pause : Action() {
            override fun toString() = "Pause"
        }

        object Resume : Action() {
            override fun toString() = "Resume"
        }

        object PermissionChange : Action() {
            override fun toString() = "PermissionChange"
        }

        object StartLowEnergyScan : Action() {
            override fun toString() = "StartLowEnergyScan"
        }

        object StopLowEnergyScan : Action() {
            override fun toString() = "StopLowEnergyScan"
        }

        object StartClassicScan : Action() {
            override fun toString() = "StartClassicScan"
        }

        object StopClassicScan : Action() {
            override fun toString() = "StopClassicScan"
        }

        // Carries the lock, so the resulting Bonding state can be matched to the caller that asked
        // for it.
        class Bond(val address: String, val lock: BondingLock) : Action() {
            override fun toString() = "Bond($address)"
        }

        class BondState(val address: String, val state: Int) : Action() {
            override fun toString() = "BondState($address, $state)"
        }

        // Sent by BondingLock in every outcome (bonded, timed out or failed), so the state can
        // leave Bonding.
        class Bonded(val address: String) : Action() {
            override fun toString() = "Bonded($address)"
        }

        class Connect(val address: String) : Action() {
            override fun toString() = "Connect($address)"
        }

        // Sent by ConnectionLock.unlock only if lock succeeded.
        class Connected(val address: String) : Action() {
            override fun toString() = "Connected($address)"
        }
    }
}
