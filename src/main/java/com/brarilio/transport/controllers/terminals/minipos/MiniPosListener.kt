/*
 * Gathers the three pinpad listener interfaces into one object through Kotlin interface
 * delegation, so a single instance can be handed to the manager for connection, update and service
 * error callbacks. The private constructor leaves the factory as the only way to build it. The
 * factory wires the payment step into the connection delegate, and all the delegates report to the
 * same DeviceListener.
 */
package com.brarilio.transport.controllers.terminals.minipos

import android.content.Context
import android.os.Build

import androidx.annotation.RequiresApi

import com.brarilio.transport.controllers.terminals.control.IPayTerminalModel
import com.brarilio.transport.controllers.terminals.minipos.delegates.MiniPosConnectionDelegate
import com.brarilio.transport.controllers.terminals.minipos.delegates.MiniPosServiceErrorDelegate
import com.brarilio.transport.controllers.terminals.minipos.delegates.MiniPosUpdateDelegate
import com.brarilio.transport.controllers.terminals.minipos.delegates.PaymentDelegate
import com.brarilio.transport.future.controlling.DeviceListener

import ua.tallerex.dio.minipos.interfaces.MiniPosConnectionListener
import ua.tallerex.dio.minipos.interfaces.MiniPosServiceErrorListener
import ua.tallerex.dio.minipos.interfaces.MiniPosUpdateListener

@RequiresApi(Build.VERSION_CODES.LOLLIPOP)
class MiniPosListener private constructor(
		private val connectionDelegate: MiniPosConnectionListener,
		private val updateDelegate: MiniPosUpdateListener,
		private val serviceErrorDelegate: MiniPosServiceErrorListener)
	: MiniPosConnectionListener by connectionDelegate,
	  MiniPosUpdateListener by updateDelegate,
	  MiniPosServiceErrorListener by serviceErrorDelegate {

	companion object {
		/**
		 * The same listener and errorManager go to both the connection delegate and its
		 * PaymentDelegate, so connection failures and transaction results reach one receiver.
		 */
		fun of(context: Context, model: IPayTerminalModel, listener: DeviceListener, errorManager: MiniPosErrorManager): MiniPosListener {
			return MiniPosListener(
					connectionDelegate = MiniPosConnectionDelegate(
							listener = listener,
							errorManager = errorManager,
							paymentDelegate = PaymentDelegate(listener, errorManager, model)
					),
					updateDelegate = MiniPosUpdateDelegate(
							context = context,
							listener = listener),
					serviceErrorDelegate = MiniPosServiceErrorDelegate(listener)
			)
		}
	}
}
