/*
 * Turns pinpad connection events into answers for the DeviceListener. Once a connection succeeds,
 * it hands the serial number to PaymentDelegate to start the operation, and a flag records that a
 * connection succeeded.
 */
package com.brarilio.transport.controllers.terminals.minipos.delegates

import android.os.Build
import android.util.Log

import androidx.annotation.RequiresApi

import com.brarilio.transport.controllers.terminals.minipos.MiniPosErrorManager
import com.brarilio.transport.future.controlling.DeviceListener

import ua.tallerex.dio.minipos.interfaces.MiniPosConnectionListener

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
class MiniPosConnectionDelegate(private val listener: DeviceListener,
                                private val errorManager: MiniPosErrorManager,
                                private val paymentDelegate: PaymentDelegate) : MiniPosConnectionListener {

	/**
	 * Set only on success and never cleared, so a release after any success sends no answer.
	 */
	private var isConnected = false

	override fun onDeviceRelease() {
		Log.i("MiniPos", "Pinpad is released")
		if (!isConnected) {
			listener.finalAnswer(
					"error_code" to 14,
					"error_text" to errorManager.onMiniPosRelease)
		}
	}

	override fun onBluetoothRequest() {
		// Unlike the other events here, this is sent as a non-final answer with processing set to
		// true; its text asks the user to turn Bluetooth on.
		listener.nonFinalAnswer(
				"processing" to true,
				"error_text" to "Увімкніть блютуз")
		Log.i("MiniPos", "Bluetooth is turned off")
	}

	override fun onConnectionFailed() {
		listener.finalAnswer(
				"success" to false,
				"error_code" to 2,
				"error_text" to errorManager.onConnectionFailed
		)
	}

	override fun onConnectionSuccess(sn: String) {
		isConnected = true
		Log.i("MiniPos", "Connection successful $sn")
		paymentDelegate.pay(sn)
	}
}
