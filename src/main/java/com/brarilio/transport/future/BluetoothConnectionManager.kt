/*
 * Opens a connected RFCOMM socket to a Bluetooth device given its MAC address, doing each
 * prerequisite step in turn and blocking the calling thread throughout. requestBluetoothSocket
 * checks for an adapter, enables it through turnBluetoothOn, cancels discovery, bonds through
 * makeBond when needed, asks for service UUIDs through fetchUUIDs when the device reports none,
 * then connects to the first UUID. Each helper registers a listener or broadcast receiver filtered
 * to the target device, starts an asynchronous platform operation, and polls a local flag with
 * sleep until the callback sets it and unregisters itself. The default adapter and the two intent
 * filters are held once by the object and shared by every call.
 */
package com.brarilio.transport.future

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothSocket
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.ParcelUuid
import android.os.Parcelable
import android.util.Log
import com.brarilio.transport.controllers.bluetooth.BluetoothHelper
import com.brarilio.transport.controllers.bluetooth.BluetoothStateListener

object BluetoothConnectionManager {

    private const val TAG = "BCM"

    /**
     * getDefaultAdapter returns null on hardware without Bluetooth, and isBluetoothSupported
     * records that once when the object is initialised.
     */
    private val currentAdapter = BluetoothAdapter.getDefaultAdapter()
    private val isBluetoothSupported = currentAdapter != null

    private val bondFilter = IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED)
    private val uuidFilter = IntentFilter(BluetoothDevice.ACTION_UUID)

    /**
     * Non-null view of the adapter, reached only after requestBluetoothSocket has checked
     * isBluetoothSupported; otherwise the !! would throw.
     */
    private val adapter
        get() = currentAdapter!!

    /**
     * Returns false at once if enable() refuses the request; otherwise it waits for a final state
     * and returns whether the adapter is enabled.
     */
    private fun turnBluetoothOn(): Boolean{
        var isBluetoothEnablingFinished = false
        val listener = object : BluetoothStateListener {
            override fun onBluetoothStateError() {
                Log.e(TAG, "Error while turning bluetooth is on")
                isBluetoothEnablingFinished = true
                BluetoothHelper.removeSubscriber(this)
            }

            override fun onBluetoothTurningOn() {
                Log.i(TAG, "Bluetooth is turning on")
            }

            override fun onBluetoothTurningOff() {
                Log.i(TAG, "Bluetooth is turning off")
            }

            override fun onBluetoothOff() {
                Log.i(TAG,"Bluetooth is off")
                isBluetoothEnablingFinished = true
                BluetoothHelper.removeSubscriber(this)
            }

            override fun onBluetoothOn() {
                Log.i(TAG,"Bluetooth is on")
                isBluetoothEnablingFinished = true
                BluetoothHelper.removeSubscriber(this)
            }
        }
        // The subscriber is added before enable() so that a state change arriving right after the
        // request is still delivered to it.
        BluetoothHelper.addSubscriber(listener)
        if (!adapter.enable()) {
            BluetoothHelper.removeSubscriber(listener)
            return false
        }
        // Block until the state listener reports a final state
        while (!isBluetoothEnablingFinished) {sleep(200)}
        // The state is read again rather than inferred from the callback, because onBluetoothOff
        // and onBluetoothStateError also end the wait and must yield false.
        return adapter.isEnabled
    }

    /**
     * Returns the device looked up again by address when bonding ends bonded, or null if
     * createBond refuses or the bond ends in BOND_NONE.
     */
    private fun makeBond(device: BluetoothDevice, context: Context): BluetoothDevice? {
        var bondResultAchieved = false
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context?, intent: Intent?) {
                // Bond broadcasts for other devices are ignored by comparing addresses, so only
                // the target device can end the wait.
                if ((receiverContext != null) && (intent != null) &&
                        (intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)?.address == device.address)) {
                    // Int.MIN_VALUE stands for a missing extra and is handled like BOND_NONE
                    // below, so an intent without a state still ends the wait.
                    val state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, Int.MIN_VALUE)
                    when(state){
                        BluetoothDevice.BOND_BONDED -> {
                            Log.i(TAG, "Successful bond")
                            bondResultAchieved = true
                            receiverContext.unregisterReceiver(this)
                        }
                        BluetoothDevice.BOND_BONDING -> {
                            Log.i(TAG, "Bonding...")
                        }
                        BluetoothDevice.BOND_NONE, Int.MIN_VALUE -> {
                            Log.i(TAG, "Cannot make bond")
                            bondResultAchieved = true
                            receiverContext.unregisterReceiver(this)
                        }
                    }
                }
            }
        }
        // The receiver is registered before createBond so that the first state broadcast is not
        // lost.
        context.registerReceiver(receiver, bondFilter)
        if (!device.createBond()) {
            context.unregisterReceiver(receiver)
            return null
        }
        // Polls every 2 s; BOND_BONDING broadcasts leave the flag unset, so the wait lasts until
        // BONDED or NONE arrives.
        while (!bondResultAchieved) { sleep(2000) }
        val result = adapter.getRemoteDevice(device.address)
        return if (result.isBonded) result else null
    }

    /**
     * Starts an SDP query and returns the UUIDs from the first ACTION_UUID broadcast for this
     * device, or an empty array when the extra is missing or an element is not a ParcelUuid.
     */
    private fun fetchUUIDs(device: BluetoothDevice, context: Context): Array<ParcelUuid>{
        var isFetchingUUIDsFinished = false
        var resultingUUIDs: Array<ParcelUuid> = arrayOf()
        context.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(receiverContext: Context?, intent: Intent?) {
                if ((receiverContext != null) && (intent != null) &&
                        (intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE)?.address == device.address)) {
                    // A missing extra becomes an empty array, so the caller's firstOrNull later
                    // yields null.
                    val uuids = intent.getParcelableArrayExtra(BluetoothDevice.EXTRA_UUID) ?: arrayOf<Parcelable>()
                    receiverContext.unregisterReceiver(this)
                    try {
                        resultingUUIDs = uuids.map {it as ParcelUuid}.toTypedArray()
                    }
                    catch (e: Exception) {
                        e.logSelf(TAG,"Cannot cast uuid to ParcelUuid")
                    }
                    isFetchingUUIDsFinished = true
                }
            }
        },
                uuidFilter)
        device.fetchUuidsWithSdp()
        while (!isFetchingUUIDsFinished){ sleep(500) }
        return resultingUUIDs
    }

    /**
     * Returns a connected socket, or null when Bluetooth is absent, cannot be enabled, bonding
     * fails, or no UUID is found; a failing connect is rethrown.
     */
    fun requestBluetoothSocket(context: Context, mac: String): BluetoothSocket? {
        if (!isBluetoothSupported){
            Log.e(TAG,"Bluetooth is not supported")
            return null
        }
        if(!adapter.isEnabled){
            val isBluetoothTurningOnSuccessful = turnBluetoothOn()
            if(!isBluetoothTurningOnSuccessful){
                Log.e(TAG,"Cannot enable bluetooth")
                return null
            }
        }
        // Any discovery in progress is cancelled before bonding and connecting.
        if (adapter.isDiscovering) adapter.cancelDiscovery()
        var device = adapter.getRemoteDevice(mac)
        if(!device.isBonded) {
            device = makeBond(device, context) ?: return null
        }
        // UUIDs already held by the device are used when present; the SDP query runs only when
        // they are null or empty.
        var uuids = device.uuids
        if ((uuids == null) || uuids.isEmpty()){
            uuids = fetchUUIDs(device,context)
        }
        // Only the first UUID is tried; a device reporting three services is connected on the
        // first one alone.
        val uuid = uuids.firstOrNull()?.uuid ?: return null
        val result = device.createRfcommSocketToServiceRecord(uuid)
        try {
            result.connect()
        } catch (e: Exception) {
            // The socket is closed before rethrowing so a failed connect does not leave it open,
            // and the caller still gets the original exception.
            result.close()
            throw e
        }
        return result
    }
}
