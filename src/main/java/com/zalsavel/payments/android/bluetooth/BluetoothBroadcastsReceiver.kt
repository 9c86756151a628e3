/*
 * Listens for system Bluetooth broadcasts and forwards each one as a call on the registered
 * callbacks. Register stores the callbacks and subscribes to seven actions, and unregister clears
 * them and unsubscribes. Broadcasts that arrive without callbacks, or without the expected device
 * extra, are dropped.
 */
package com.zalsavel.payments.android.bluetooth

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter

/**
 * Turns the system's adapter, bond, discovery, link and SDP broadcasts into
 * [BluetoothBroadcastsCallbacks] calls while registered.
 */
internal class BluetoothBroadcastsReceiver : BroadcastReceiver() {
    /**
     * Set and cleared by register and unregister but read in onReceive, hence volatile.
     */
    @Volatile
    private var callbacks: BluetoothBroadcastsCallbacks? = null

    fun register(context: Context, callbacks: BluetoothBroadcastsCallbacks) {
        // Stored before registering, so the first broadcast already finds the callbacks.
        this.callbacks = callbacks
        val filter = IntentFilter().apply {
            addAction(BluetoothAdapter.ACTION_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
            addAction(BluetoothDevice.ACTION_FOUND)
            addAction(BluetoothDevice.ACTION_ACL_CONNECTED)
            addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED)
            addAction(BluetoothDevice.ACTION_UUID)
            addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        }
        context.registerReceiver(this, filter)
    }

    fun unregister(context: Context) {
        // Cleared first, so any broadcast still delivered during unregistering is ignored.
        callbacks = null
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is caught here, so unregister can be called more than once.
            context.unregisterReceiver(this)
        } catch (e: IllegalArgumentException) {
            // Not registered.
        }
    }

    override fun onReceive(context: Context, intent: Intent) {
        // Read once into a local, so a concurrent unregister can't null it halfway through.
        val callbacks = callbacks ?: return
        val device: BluetoothDevice? = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE)
        when (intent.action) {
            BluetoothAdapter.ACTION_STATE_CHANGED ->
                when (intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR)) {
                    BluetoothAdapter.STATE_ON -> callbacks.onBluetoothTurningOn()
                    BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF -> callbacks.onBluetoothTurningOff()
                }
            BluetoothDevice.ACTION_BOND_STATE_CHANGED -> device?.let {
                callbacks.onBondStateChanged(it.address, intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE))
            }
            BluetoothDevice.ACTION_FOUND -> device?.let {
                // Checked with hasExtra, because getShortExtra would otherwise return the default
                // and hide that no signal strength was sent.
                val rssi = if (intent.hasExtra(BluetoothDevice.EXTRA_RSSI)) {
                    intent.getShortExtra(BluetoothDevice.EXTRA_RSSI, Short.MIN_VALUE)
                } else null
                // Prefers the name in the broadcast, then the device's cached name, then an empty
                // string.
                callbacks.onDeviceFound(it, intent.getStringExtra(BluetoothDevice.EXTRA_NAME) ?: it.name ?: "", rssi)
            }
            // Link events are reported with BluetoothProfile connection states, so callbacks get
            // one kind of value for both directions.
            BluetoothDevice.ACTION_ACL_CONNECTED -> device?.let {
                callbacks.onLinkStateChanged(it.address, BluetoothProfile.STATE_CONNECTED)
            }
            BluetoothDevice.ACTION_ACL_DISCONNECTED -> device?.let {
                callbacks.onLinkStateChanged(it.address, BluetoothProfile.STATE_DISCONNECTED)
            }
            // A UUID broadcast ends service discovery for that device.
            BluetoothDevice.ACTION_UUID -> device?.let { callbacks.onServicesDiscovered(it.address) }
            BluetoothAdapter.ACTION_DISCOVERY_FINISHED -> callbacks.onScanFinished()
        }
    }
}
