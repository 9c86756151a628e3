package com.brarilio.transport.controllers.terminals.control

import com.brarilio.transport.Transport
import com.brarilio.transport.future.controlling.DeviceListener
import com.brarilio.transport.future.controlling.IDriver
import org.json.simple.JSONObject

abstract class AbstractPayTerminal<PaymentModel, RefundModel> : IDriver {
    protected abstract fun parsePaymentModel(data: JSONObject): PaymentModel
    protected abstract fun parseRefundModel(data: JSONObject): RefundModel

    protected abstract fun init(data: JSONObject)

    lateinit var listener: DeviceListener

    /**
     * The entry point for the [action] with driver. Parse income [data], which contains all necessary
     * for the operation information. Any exception is reported to the listener as a failed answer.
     */
    override fun runAction(action: String, data: JSONObject, transport: Transport) {
        // The listener is recreated on every call, so answers go to this call's transport. It is
        // set before the try so the catch can always use it.
        listener = DeviceListener(transport)

        try {
            // init runs before every action, including login and cancel.
            init(data)

            // An action that matches no branch sends no answer at all.
            when (action) {
                "payTerminalAuth" -> login()
                "makePayment" -> pay(parsePaymentModel(data))
                "revertPayment" -> refund(parseRefundModel(data))
                "cancelPayment" -> cancel()
            }
        } catch (e: Exception) {
            // Any exception from init, parsing or the action is sent as a failed answer with
            // error_code 1. error_text is null when the exception has no message.
            listener.finalAnswer(
                "success" to false,
                "error_code" to 1,
                "error_text" to e.message
            )
        }
    }

    /**
     * Make a login
     */
    protected abstract fun login()

    /**
     * Receives the money from the payment terminal as described by [paymentModel].
     */
    protected abstract fun pay(paymentModel: PaymentModel)

    /**
     * Refunds the payment specified by [refundModel] on the registered POS terminal.
     */
    protected abstract fun refund(refundModel: RefundModel)

    /**
     * Cancels an operation on the driver.
     */
    protected abstract fun cancel()

    companion object {
        fun parseDefaultPaymentModel(data: JSONObject): IPayTerminalModel.PaymentModel {
            // The sum is read through its string form, so numbers and numeric strings both work,
            // e.g. "12.50" gives 12.5. A missing or null sum throws "No sum to pay.", and text
            // that is not a number throws NumberFormatException.
            return data["sum"]?.toString()?.toDouble()
                ?.let { IPayTerminalModel.PaymentModel(it) }
                ?: throw Exception("No sum to pay.")
        }

        fun parseDefaultRefundModel(data: JSONObject): IPayTerminalModel.RefundTransactionModel {
            // Any non-null transId is turned into its string form, so numeric ids are also
            // accepted.
            return data["transId"]
                ?.toString()
                ?.let { IPayTerminalModel.RefundTransactionModel(transactionId = it) }
                ?: throw Exception("No id for transaction")
        }
    }
}
