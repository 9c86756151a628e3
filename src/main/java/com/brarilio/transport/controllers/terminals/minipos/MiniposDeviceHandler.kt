/*
 * Resolves a Bluetooth device from a MAC address and connects the pinpad manager to it, then
 * initialises the pinpad once the connection succeeds.
 */
package com.brarilio.transport.controllers.terminals.minipos

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.os.Build

import androidx.annotation.RequiresApi

import com.brarilio.transport.controllers.bluetooth.BluetoothHelper

import ua.tallerex.dio.minipos.MiniPosManager
import ua.tallerex.dio.minipos.interfaces.MiniPosConnectionListener

class MiniposDeviceHandler(private val macAddress: String) : BluetoothHelper() {
	/**
	 * Read afresh from the default adapter on each access.
	 */
	@get:RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	val device: BluetoothDevice
		get() = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(macAddress)

	fun initOrConnect(listener: MiniPosListener) {
		MiniPosManager.getInstance().apply {
			// Registered before connectToPinpad is called, so it is already in place when the
			// connection starts.
			setServiceErrorListener(listener)
			// Once connected, initializes the pinpad; other connection events go to the listener
			connectToPinpad(BluetoothAdapter.getDefaultAdapter(), device, object : MiniPosConnectionListener by listener {
				override fun onConnectionSuccess(sn: String?) {
					// The same listener serves as both arguments. Because the wrapper overrides
					// onConnectionSuccess, the listener's own version, which starts payment, is
					// not called from this path.
					MiniPosManager.getInstance().initPinpad(listener, listener)
				}
			})
		}
	}
}
