/*
 * Drives a Verifone terminal over the network for the payment, refund and Z-report requests that
 * arrive through runAction. Each request builds its own PinpadImpl from the request's device data,
 * connects, runs one Verifone call, and closes the socket through use on every path. Payments and
 * refunds go through the shared Verifone instance held in the companion, so init must be called
 * first. Otherwise the call throws, runCatching catches it and process reports it as an error.
 * Results and failures are answered on the given Transport.
 */
package com.brarilio.transport.controllers.terminals.verifone

import com.brarilio.transport.Transport
import com.brarilio.transport.controllers.finder.ethernet.EthernetDevice
import com.brarilio.transport.future.controlling.IDriver
import com.brarilio.transport.future.sendError

import controller.Payment
import controller.Verifone

import kotlin.math.roundToLong

import org.json.simple.JSONObject

import usecases.transactions.PaymentResult

class VerifoneController(onDestroy: (() -> Unit)?): IDriver {
    companion object {
        private const val CONNECT_TIMEOUT = 10000 // ms
        private const val TEST_CONNECT_TIMEOUT = 3000
        private var verifoneImpl: Verifone? = null
        private fun verifone(): Verifone { return if (verifoneImpl == null) throw Exception("Call init first!") else verifoneImpl!! }
        fun init(stationNumber: Short) {
            verifoneImpl = Verifone(stationNumber, 980)
        }
        /**
         * Throws if device is absent or not a JSON object; a missing merchant becomes 0, while a
         * non-numeric one throws.
         */
        private fun parsePinpad(data: JSONObject): PinpadImpl {
            val device = data["device"] as JSONObject
            return PinpadImpl(device["merchant"]?.toString()?.toShort() ?: 0, device["ip"].toString())
        }

        /**
         * Converts sum from major units to a whole number of minor units, rounding to absorb
         * floating error: "19.99" times 100 is 1998.9999999999998 and rounds to 1999. Returns null
         * when sum is missing or not a number.
         */
        private fun parsePayment(data: JSONObject): Payment? {
            return data["sum"]
                ?.toString()
                ?.toDoubleOrNull()
                ?.let {
                    Payment((it * 100).roundToLong(), 0L, "")
                }
        }

        /**
         * Needs both transId and a parsable sum; if either is missing the result is null.
         */
        private fun parseRefundPayment(data: JSONObject): Pair<String, Payment>? {
            val refundTransactionID = data["transId"]
                ?.toString()
                    ?: return null
            return Pair(
                refundTransactionID,
                parsePayment(data) ?: return null
            )
        }
        // connection check
        fun checkVerifone(ip: String): EthernetDevice? {
            // Returns null when nothing answers within 3 s; an exception from requestInfo
            // propagates, but use still closes the socket.
            PinpadImpl.buildToTest(ip).use { pinpad ->
                if (!pinpad.connect(TEST_CONNECT_TIMEOUT)) { return null }
                return Verifone.requestInfo(pinpad)
                    .let {
                        EthernetDevice("Verifone ${it.identifier}", it.serialNumber, "payTerminal", "verifone", "lan", ip, PinpadImpl.PORT)
                    }
            }
        }
    }
    override val onDestroy: (() -> Unit)? = onDestroy

    /**
     * Checks in order for a thrown exception, a missing result, then a terminal-reported error,
     * and each of these ends with one error reply. Only a clean result gets the success answer,
     * with the same receipt object used for both the customer and merchant copies.
     */
    private fun process(transport: Transport, result: Result<PaymentResult>) {
        result.exceptionOrNull()?.let {
            it.printStackTrace()
            transport.sendError(text = it.message ?: it.toString())
            return
        }
        val payment = result.getOrNull()
        if (payment == null) {
            transport.sendError(text = "No payment result")
            return
        }
        payment.error?.let {
            transport.sendError(it.code, it.text)
            return
        }
        val jsonReceipt = JSONObject(mapOf("text" to payment.receipt))
        transport.answer(JSONObject(mapOf(
            "success" to true,
            "error_code" to 0,
            "customerReceipt" to jsonReceipt,
            "merchantReceipt" to jsonReceipt,
            "pan" to payment.cardPan,
            "transId" to payment.transactionId
        )), saveCallback = false)
    }

    private fun makePayment(data: JSONObject, transport: Transport) {
        return parsePinpad(data).use {
            // The connection is checked before the request data is parsed, so a bad sum sent to an
            // unreachable terminal is reported as a connect error.
            if (!it.connect(CONNECT_TIMEOUT)) { transport.sendError(text = "Connect error"); return }
            val payment = parsePayment(data)
                ?: return transport.sendError(text = "Not enough data")
            process(
                transport,
                runCatching { verifone().pay(it, payment) },
            )
        }
    }

    private fun makeRefund(data: JSONObject, transport: Transport) {
        return parsePinpad(data).use {
            if (!it.connect(CONNECT_TIMEOUT)) { transport.sendError(text = "Connect error"); return }
            val (transId, payment) = parseRefundPayment(data)
                ?: return transport.sendError(text = "Not enough data")
            process(
                transport,
                runCatching { verifone().refund(it, payment, transId) },
            )
        }
    }

    private fun printZreport(data: JSONObject, transport: Transport) {
        return parsePinpad(data).use { pinpad ->
            if (!pinpad.connect(CONNECT_TIMEOUT)) { transport.sendError(text = "Connect error"); return }
            // The Z-report uses a static Verifone call, so it works without init; success is
            // answered with sendError(0).
            runCatching { Verifone.zReport(pinpad) }.exceptionOrNull()?.let {
                transport.sendError(text = it.message ?: it.toString())
            } ?: transport.sendError(0)
        }
    }

    override fun runAction(action: String, data: JSONObject, transport: Transport) {
        when (action) {
            "printZReport" -> printZreport(data, transport)
            "payTerminalAuth" -> transport.sendError(0)
            "makePayment" -> makePayment(data, transport)
            "cancelPayment" -> {
                // Only logs; no reply is sent to the transport.
                println("Cancelled payment")
            }
            "revertPayment" -> makeRefund(data, transport)
            else -> transport.sendError(1, "Action is not supported")
        }
    }
}
