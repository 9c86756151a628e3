/*
 * Starts the pinpad operation once a connection reports the terminal serial number, choosing
 * between a new transaction and a reversal by the model's type.
 */
package com.brarilio.transport.controllers.terminals.minipos.delegates

import android.os.Build

import androidx.annotation.RequiresApi

import com.brarilio.transport.controllers.terminals.control.IPayTerminalModel
import com.brarilio.transport.controllers.terminals.minipos.MiniPos
import com.brarilio.transport.controllers.terminals.minipos.MiniPosErrorManager
import com.brarilio.transport.controllers.terminals.minipos.transactionListeners.ReverseTransactionListener
import com.brarilio.transport.controllers.terminals.minipos.transactionListeners.TransactionListener
import com.brarilio.transport.future.controlling.DeviceListener

import ua.tallerex.dio.minipos.MiniPosManager

@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
class PaymentDelegate(private val listener: DeviceListener,
                      private val errorManager: MiniPosErrorManager,
                      private val model: IPayTerminalModel) {

	/**
	 * Fetched from the singleton on every access rather than stored.
	 */
	private val miniPos: MiniPosManager
		@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
		get() = MiniPosManager.getInstance()

	fun pay(sn: String) {
		// A payment passes the amount and purpose with a TransactionListener, and a refund passes
		// the serial number and transaction id with a ReverseTransactionListener. Any other model
		// type matches neither branch, so nothing starts and no answer is sent from here.
		when (val data = model) {
			is MiniPos.MiniPosPaymentModel -> miniPos.startTransaction(data.amount, data.purpose, TransactionListener(listener, errorManager))
			is MiniPos.MiniPosRefundModel -> miniPos.reverse(sn, data.transId, ReverseTransactionListener(listener))
		}
	}
}
