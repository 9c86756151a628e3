/*
 * Shapes the JSON answers the controller sends to the transport and bridges IngenicoService
 * broadcasts into IngenicoListener callbacks. The receiver built here reads an IngenicoAnswer from
 * the intent, forwards progress, errors and receipts to the listener, and unregisters itself once
 * an error or success arrives. checkIngenico probes a terminal by opening a TCP connection to port
 * 2000 and, if that succeeds, describes it as an EthernetDevice.
 */
package com.brarilio.transport.controllers.ingenico

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.brarilio.ingenico.IngenicoError
import com.brarilio.ingenico.IngenicoService
import com.brarilio.ingenico.data.IngenicoReceiptInfo
import com.brarilio.transport.controllers.finder.ethernet.EthernetDevice
import org.json.simple.JSONObject
import java.net.InetSocketAddress
import java.net.Socket

object IngenicoHelper {
    /**
     * The same instance is returned for every cancel error, so every cancel answer shares this one
     * object.
     */
    private val ERROR_CANCEL = JSONObject(
        mapOf<String, Any>(
            "cancel" to true
        )
    )

    /**
     * A cancel code yields only {"cancel": true}, with no success or error fields. Any other code,
     * say 1, yields success false, error_code 1, and the error's message as error_text.
     */
    fun buildErrorResult(e: IngenicoError): JSONObject {
        return when (e.code) {
            IngenicoError.CANCEL_ERROR -> ERROR_CANCEL
            else -> JSONObject(
                mapOf<String, Any?>(
                    "success" to false,
                    "error_code" to e.code,
                    "error_text" to e.message
                )
            )
        }
    }

    /**
     * Success answers always carry error_code 0. Receipt objects are added only when info.text is
     * non-null, each wrapping its text under a "text" key.
     */
    fun convert(info: IngenicoReceiptInfo): JSONObject = JSONObject(
        mapOf<String, Any?>(
            "success" to true,
            "error_code" to 0,
            "pan" to info.pan,
            "transactionId" to info.transactionId,
            "rrn" to info.rrn,
            "paymentSystemName" to info.paymentSystemName,
            "terminalId" to info.terminalId,
            "operationType" to info.operationType,
            "authCode" to info.authCode,
            "merchantId" to info.merchantId,
            "signVerify" to info.signVerify
        )
    ).also { json ->
        info.text?.let { text ->
            json["customerReceipt"] = JSONObject(mapOf(
                "text" to text.customer
            ))
            json["merchantReceipt"] = JSONObject(mapOf(
                "text" to text.merchant
            ))
        }
    }

    interface IngenicoListener {
        fun onProgress()
        fun onError(error: IngenicoError)
        fun onSuccess(receiptInfo: IngenicoReceiptInfo)
    }

    fun buildIngenicoBroadcastListener(listener: IngenicoListener): BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // A null intent is ignored, and the receiver stays registered.
            intent ?: return
            val result = intent.getSerializableExtra("INGENICO_RESULT") as IngenicoService.IngenicoAnswer
            when (result) {
                // Progress keeps the receiver registered so later updates still arrive.
                IngenicoService.IngenicoAnswer.PROGRESS -> {
                    listener.onProgress()
                }
                IngenicoService.IngenicoAnswer.ERROR -> {
                    listener.onError(intent.getParcelableExtra("INGENICO_DATA")!!)
                    // Unregisters through the context handed to onReceive, so the first final
                    // result ends this receiver.
                    context.unregisterReceiver(this)
                }
                IngenicoService.IngenicoAnswer.SUCCESS -> {
                    listener.onSuccess(intent.getParcelableExtra("INGENICO_DATA")!!)
                    context.unregisterReceiver(this)
                }
            }
        }
    }

    /**
     * Blocks for up to 3000 ms while connecting. A refused or timed-out connection throws instead
     * of returning, and use closes the socket right after it connects.
     */
    fun checkIngenico(ip: String): EthernetDevice {
        Socket().use {
            it.connect(InetSocketAddress(ip, 2000), 3000)
        }
        return EthernetDevice("Ingenico", ip, "payTerminal", "ingenicoUa", "lan", ip, 2000)
    }
}
