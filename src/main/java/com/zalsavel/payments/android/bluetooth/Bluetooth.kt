/*
 * Declares the Bluetooth adapter API and its state machine. The nested State names where the
 * adapter stands: stopped, denied, disabled, working, scanning, or in a step such as bonding,
 * stopping a scan or connecting. Those step states carry a nextState to return to afterwards. One
 * shared events loop is the place where observers of that state run, and create builds the
 * implementation from a context.
 */
package com.zalsavel.payments.android.bluetooth

import android.bluetooth.BluetoothDevice
import android.content.Context
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform
import java.util.concurrent.TimeUnit

/**
 * The SDK's Bluetooth adapter: its state, peripherals by device or address, scanners and bonding.
 */
interface Bluetooth {
    /**
     * Fully qualified because the nested State class shadows the name of the state holder type.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    fun start()
    fun stop()

    fun peripheral(device: BluetoothDevice): Peripheral

    /**
     * type is a BluetoothDevice.DEVICE_TYPE_* value (1 classic, 2 LE).
     */
    fun peripheral(address: String, type: Int): Peripheral

    fun scan(settings: ScannerSettings): BluetoothScanner

    fun bondWith(peripheral: Peripheral, timeout: Long, timeUnit: TimeUnit): BondResult

    sealed class State {
        object Stopped : State() {
            override fun toString() = "Stopped"
        }

        object Denied : State() {
            override fun toString() = "Denied"
        }

        object Disabled : State() {
            override fun toString() = "Disabled"
        }

        object Working : State() {
            override fun toString() = "Working"
        }

        object LowEnergyScanning : State() {
            override fun toString() = "LowEnergyScanning"
        }

        object ClassicScanning : State() {
            override fun toString() = "ClassicScanning"
        }

        /**
         * Holds the lock that asked for the bond, so that lock can recognise its own Bonding state
         * by identity.
         */
        class Bonding(val address: String, val lock: BondingLock, val nextState: State) : State() {
            override fun toString() = "Bonding($address, $nextState)"
        }

        /**
         * Like the other in-between states, it keeps the state to resume once the step is done.
         */
        class StoppingLowEnergyScan(val nextState: State) : State() {
            override fun toString() = "StoppingLowEnergyScan($nextState)"
        }

        class StoppingClassicScan(val nextState: State) : State() {
            override fun toString() = "StoppingClassicScan($nextState)"
        }

        /**
         * ConnectionLock waits for this state with its own address before it reports the lock as
         * held.
         */
        class Connecting(val address: String, val nextState: State) : State() {
            override fun toString() = "Connecting($address, $nextState)"
        }
    }

    companion object {
        /**
         * The single loop on which the controller, its scanners and peripherals observe the state.
         */
        val eventsLoop: EventsLoop by lazy { EventsLoop.create("bluetooth") }

        /**
         * Falls back to the given context only when it has no application context.
         */
        fun create(context: Context): Bluetooth =
            BluetoothImpl(context.applicationContext ?: context, Platform, BluetoothBroadcastsReceiver())
    }
}
