/*
 * Gives subclasses helpers to check and start Bluetooth bonding, and fans adapter on/off state
 * broadcasts out to registered BluetoothStateListener objects through a companion that is itself a
 * BroadcastReceiver. Subclasses call checkBounded to test bonding and pair to start it, with a
 * receiver from one of the generateReceiver overloads hearing the bond-state broadcasts. The
 * companion hears nothing until subscribeOnBluetoothUpdates registers it with an activity, and
 * unsubscribeFromBluetoothUpdates must be given that same activity. Its listener list is a single
 * shared list for the whole process, filled through addSubscriber and emptied through
 * removeSubscriber.
 */
package com.brarilio.transport.controllers.bluetooth

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import com.brarilio.ui.MainActivity

open class BluetoothHelper {

    /**
     * Checks if paired device is in the [BluetoothAdapter.getBondedDevices]
     * @param macAddress
     * @return true if the device is in bonded devices
     */
    protected fun checkBounded(macAddress: String): Boolean {
        val adapter = BluetoothAdapter.getDefaultAdapter()
        // Matches the exact address string, so an address differing only in letter case from the
        // bonded device's address returns false.
        for (device in adapter.bondedDevices) if (device.address == macAddress) return true
        return false
    }

    /**
     * Pair a device to the Android bluetooth api.
     * @param macAddress
     */
    protected fun pair(receiver: BroadcastReceiver, macAddress: String) {
        // The receiver is registered before bonding starts, so the first bond-state broadcast for
        // this request can reach it.
        val filter = IntentFilter("android.bluetooth.device.action.BOND_STATE_CHANGED")
        MainActivity.getContext().registerReceiver(receiver, filter)
        // createBond runs on a separate thread, so pair returns at once and the outcome is only
        // seen through the registered receiver.
        val pairThread = Thread {
            val device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress)
            device.createBond()
        }
        pairThread.start()
    }

    /**
     * Both overloads return null here; subclasses override whichever one matches the arguments
     * they have.
     */
    protected open fun generateReceiver(token: String): BroadcastReceiver? {
        return null
    }

    protected open fun generateReceiver(login: String, password: String): BroadcastReceiver? {
        return null
    }

    companion object : BroadcastReceiver(){
        private const val BLUETOOTH_STATE_FILTER = "android.bluetooth.adapter.action.STATE_CHANGED"
        private const val EXTRA_BT_STATE = "android.bluetooth.adapter.extra.STATE"
        /**
         * Default for getIntExtra, so a broadcast missing the state extra can be told apart from
         * any real adapter state.
         */
        private const val INVALID_STATE = Int.MIN_VALUE
        private val bluetoothStateListeners: MutableList<BluetoothStateListener> = mutableListOf()

        fun addSubscriber(bluetoothStateListener: BluetoothStateListener) {
            bluetoothStateListeners.add(bluetoothStateListener)
        }

        fun removeSubscriber(bluetoothStateListener: BluetoothStateListener) {
            bluetoothStateListeners.remove(bluetoothStateListener)
        }

        fun subscribeOnBluetoothUpdates(activity: MainActivity) {
            val bluetoothStateIntentFilter = IntentFilter(BLUETOOTH_STATE_FILTER)
            activity.registerReceiver(this, bluetoothStateIntentFilter)
        }

        fun unsubscribeFromBluetoothUpdates(activity: MainActivity) {
            activity.unregisterReceiver(this)
        }

        override fun onReceive(context: Context?, intent: Intent?) {
            if (intent == null) return

            if (intent.action == BLUETOOTH_STATE_FILTER) {
                val state = intent.getIntExtra(EXTRA_BT_STATE, INVALID_STATE)
                // A missing extra goes to onBluetoothStateError, while a present value outside the
                // four handled states matches no branch and is ignored.
                if (state != INVALID_STATE) {
                    when (state) {
                        BluetoothAdapter.STATE_OFF -> bluetoothStateListeners.forEach { it.onBluetoothOff() }
                        BluetoothAdapter.STATE_ON -> bluetoothStateListeners.forEach { it.onBluetoothOn() }
                        BluetoothAdapter.STATE_TURNING_ON -> bluetoothStateListeners.forEach { it.onBluetoothTurningOn() }
                        BluetoothAdapter.STATE_TURNING_OFF -> bluetoothStateListeners.forEach { it.onBluetoothTurningOff() }
                    }
                } else {
                    bluetoothStateListeners.forEach { it.onBluetoothStateError() }
                }
            }
        }

    }
}
