/*
 * Callbacks for Bluetooth turning on or off, its settled states, and errors.
 */
package com.brarilio.transport.controllers.bluetooth

interface BluetoothStateListener {
    fun onBluetoothTurningOn()
    fun onBluetoothOn()
    fun onBluetoothTurningOff()
    fun onBluetoothOff()
    fun onBluetoothStateError()
}
