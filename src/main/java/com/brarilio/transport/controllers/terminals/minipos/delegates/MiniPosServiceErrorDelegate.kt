/*
 * Maps the manager's service errors to final failed answers: an authorisation failure gives code 4
 * with a fixed text, and any other error gives code 1 with the manager's message.
 */
package com.brarilio.transport.controllers.terminals.minipos.delegates

import android.os.Build

import androidx.annotation.RequiresApi

import com.brarilio.transport.future.controlling.DeviceListener

import ua.tallerex.dio.minipos.interfaces.MiniPosServiceErrorListener

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
class MiniPosServiceErrorDelegate(private val listener: DeviceListener) : MiniPosServiceErrorListener {
	override fun onUnauthorized() {
		listener.finalAnswer(
				"success" to false,
				"error_code" to 4,
				"error_text" to "Не авторизован"
		)
	}

	/**
	 * A null message is passed on unchanged.
	 */
	override fun onError(message: String?) {
		listener.finalAnswer(
				"success" to false,
				"error_code" to 1,
				"error_text" to message
		)
	}
}
