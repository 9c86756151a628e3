/*
 * Relays card-terminal requests from the transport to IngenicoService and sends the terminal's
 * outcome back. runAction checks the request, starts the service with a PAYMENT or REVERT intent
 * built by IngenicoService, and then registers a receiver for "INGENICO_ANSWER" broadcasts. That
 * receiver's listener answers the transport: progress answers pass true as the second argument,
 * while final success or error answers pass false. onDestroy is invoked after a success and after
 * a cancel, but not after an error.
 */
package com.brarilio.transport.controllers.ingenico

import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import androidx.core.content.ContextCompat
import com.brarilio.ingenico.IngenicoError
import com.brarilio.ingenico.IngenicoService
import com.brarilio.ingenico.data.IngenicoReceiptInfo
import com.brarilio.transport.Transport
import com.brarilio.transport.future.controlling.IDriver
import com.brarilio.ui.MainActivity
import org.json.simple.JSONObject
import kotlin.math.roundToInt

class IngenicoController(private val activity: MainActivity, override val onDestroy: (() -> Unit)? = null) : IDriver {

    private fun sendError(transport: Transport, e: IngenicoError) {
        transport.answer(IngenicoHelper.buildErrorResult(e), false)
    }

    /**
     * Each call starts the service with a fresh Intent; when no extras are given, an empty Bundle
     * is attached.
     */
    private fun sendToService(action: String, extras: Bundle = Bundle()) {
        activity.startService(
            Intent(activity, IngenicoService::class.java)
                .setAction(action)
                .putExtras(extras)
        )
    }

    /**
     * A new receiver is registered on every payment or revert call. The receiver from
     * IngenicoHelper unregisters itself after the first ERROR or SUCCESS broadcast, while PROGRESS
     * broadcasts leave it registered.
     */
    private fun registerIngenicoAnswerListener(transport: Transport) {
        val listener = object : IngenicoHelper.IngenicoListener {
            override fun onSuccess(receiptInfo: IngenicoReceiptInfo) {
                val data = IngenicoHelper.convert(receiptInfo)
                transport.answer(data, false)
                onDestroy?.invoke()
            }

            override fun onProgress() {
                transport.answer(JSONObject(mapOf("processing" to true)), true)
            }

            override fun onError(error: IngenicoError) {
                sendError(transport, error)
            }
        }

        val broadcastReceiver = IngenicoHelper.buildIngenicoBroadcastListener(listener)
        val ingenicoAnswerListener = IntentFilter("INGENICO_ANSWER")
        // Registered as not exported, so only broadcasts from this app reach it; before API 33
        // ContextCompat guards it with the app's own signature permission.
        ContextCompat.registerReceiver(activity, broadcastReceiver, ingenicoAnswerListener, ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * setPackage limits the broadcast to receivers in this app. onDestroy runs at once without
     * waiting for the service to confirm the cancel, and no answer is sent to the transport here.
     */
    private fun cancel() {
        val intent = Intent("CANCEL").setPackage(activity.packageName)
        activity.sendBroadcast(intent)
        onDestroy?.invoke()
    }

    override fun runAction(action: String, data: JSONObject, transport: Transport) {
        // This is checked before the device lookup, so a cancel request needs no device data.
        if (action == "cancelPayment") {
            cancel()
            return
        }

        // A missing or non-object device ends the call with no answer at all, whereas a missing IP
        // gets error code 1.
        val device = data["device"] as? JSONObject ?: return
        val deviceIP = device["ip"] as? String
        if (deviceIP == null) {
            sendError(transport, IngenicoError(1, "Не вказан IP считувача."))
            return
        }

        when {
            action == "makePayment" -> {
                // A missing sum turns into the string "null", which fails to parse, so the amount
                // falls back to 0.0; any other non-numeric value does the same.
                val sum = data["sum"].toString().toDoubleOrNull() ?: 0.0
                // Rounding rather than truncating matters: 19.99 * 100 may come out just under
                // 1999 as a double, and roundToInt still yields 1999.
                val centSum = (sum * 100).roundToInt() // into minor currency units
                // Accepts a Boolean or a string; only "true", ignoring case, gives true, and a
                // missing value gives false.
                val shouldRequestReceipt: Boolean = data["shouldRequestReceipt"].toString().toBoolean()
                // A missing or non-integer merchantId defaults to 1.
                val merchantId = device["merchantId"].toString().toIntOrNull() ?: 1

                sendToService("PAYMENT", IngenicoService.buildMakePayment(deviceIP, centSum, shouldRequestReceipt, merchantId))
                registerIngenicoAnswerListener(transport)
            }
            action == "revertPayment" -> {
                val rrn = data["rrn"] as? String ?: ""
                val sum = data["sum"].toString().toDoubleOrNull() ?: 0.0
                val centSum = (sum * 100).roundToInt()
                // Unlike makePayment, only an actual Boolean counts here, so the string "true"
                // yields false.
                val shouldRequestReceipt = data["shouldRequestReceipt"] as? Boolean ?: false
                val merchantId = device["merchantId"].toString().toIntOrNull() ?: 1

                sendToService("REVERT", IngenicoService.buildRevertPayment(deviceIP, rrn, centSum, shouldRequestReceipt, merchantId))
                registerIngenicoAnswerListener(transport)
            }
            else -> sendError(transport, IngenicoError(2, "Не підтримується данним пристроєм."))
        }
    }

}
