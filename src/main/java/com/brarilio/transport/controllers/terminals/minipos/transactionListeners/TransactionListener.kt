/*
 * Maps miniPOS sale callbacks onto answers to the device listener. Progress updates go out as
 * non-final processing answers and leave the pinpad held. The exception and finish callbacks
 * release the pinpad and then send one final answer. A finished transaction is classed as failed,
 * cancelled or completed, and only the completed case copies card and receipt details.
 */
package com.brarilio.transport.controllers.terminals.minipos.transactionListeners

import android.util.Log

import com.brarilio.transport.controllers.terminals.minipos.MiniPosErrorManager
import com.brarilio.transport.future.controlling.DeviceListener

import kotlin.math.abs

import org.json.simple.JSONObject

import ua.tallerex.dio.minipos.interfaces.MiniPosTransactionListener
import ua.tallerex.dio.minipos.models.Transaction

class TransactionListener(
    private val listener: DeviceListener,
    private val errorManager: MiniPosErrorManager
): AbstractTransactionListener(), MiniPosTransactionListener {


    /**
     * Sends error code 1 with the raw text, which may be null, and no success key.
     */
    override fun onExeption(errText: String?) {
        releaseAnd {
            listener.finalAnswer(
                "error_code" to 1,
                "error_text" to errText
            )
        }
    }

    private fun sendTransactionFailed() {
        listener.finalAnswer(
            "success" to false,
            "error_code" to 1,
            "error_text" to errorManager.onTransactionFailed
        )
    }

    private fun sendTransactionCancelled() {
        listener.finalAnswer(
            "success" to false,
            "error_code" to 1,
            "error_text" to errorManager.onTransactionCancelled
        )
    }

    private fun sendTransactionSuccess(transaction: Transaction) {
        val transactionData = transaction.transactionData
        val transactionAmount = transaction.amount

        // A negative amount marks a reversed sale: the cancelled text replaces the terminal's
        // message and the amount is reported as positive, e.g. -500 gives success false,
        // error_text the cancelled text and amount 500.
        val errorText = if (transactionAmount < 0) {
            errorManager.onTransactionCancelled
        } else {
            transactionData.user_message
        }

        // success needs all three checks, so an amount of 0 with response code 0 still reports
        // false.
        listener.finalAnswer(
            "success" to (transactionData.isSuccess && transactionData.response_code.toInt() == 0 && transactionAmount > 0),
            "error_code" to transactionData.response_code,
            "error_text" to errorText,

            "transId" to transactionData.id,

            "pan" to transactionData.masked_pan,
            "rrn" to transactionData.rnn,
            "authCode" to transactionData.approval_code,

            "user_message" to errorText,
            "receipt_id" to transactionData.receipt_id,
            "date" to transactionData.date,
            "amount" to abs(transactionAmount),
            "merchant" to transactionData.merchant,

            "customerReceipt" to JSONObject(),
            "merchantReceipt" to JSONObject(),
        )
    }


    override fun onTransactionFinish(transaction: Transaction?) {
        releaseAnd {
            // The null transaction is tested first, so the smart cast lets the later branches read
            // transactionData.
            when {
                transaction == null -> { sendTransactionFailed() }
                transaction.transactionData == null -> { sendTransactionCancelled() }
                else -> { sendTransactionSuccess(transaction) }
            }
        }
    }

    override fun onUpdateUserInterface(message: String?) {
        listener.nonFinalAnswer("processing" to true)
        Log.i("MiniPos", "Update $message")
    }
}
