/*
 * Handles the configurePrinter action and reports the result to the transport. It picks a
 * configurator from the first word of the device name and tries configuration up to three times.
 * Each outcome becomes an error_code map, 0 on success and 1 with the error text on failure. Other
 * actions are ignored.
 */
package com.brarilio.transport.controllers.printerConfigurator

import android.util.Log

import com.brarilio.transport.Transport
import com.brarilio.transport.controllers.printerConfigurator.epson.EpsonConfigurator
import com.brarilio.transport.controllers.printerConfigurator.sam4s.Sam4sConfigurator
import com.brarilio.ui.MainActivity

import org.json.simple.JSONObject

class ConfigurationController(
    private val activity: MainActivity
) {
    private fun getConfigurator(deviceClass: String): AbstractPrinterConfigurator? {
        return when (deviceClass) {
            "sam4s" -> Sam4sConfigurator(activity)
            "epson" -> EpsonConfigurator(activity)
            else -> null
        }
    }

    private fun configurePrinter(data: JSONObject): Exception? {
        val device = data["device"] as JSONObject
        // For example, "Epson TM-T20" becomes "epson" and "Sam4s Ellix" becomes "sam4s".
        val deviceName = (device["name"] as String).substringBefore(" ").toLowerCase()

        getConfigurator(deviceName)?.let {
            var error: Exception? = null
            val model = it.parseDataModel(data, device)
            // Three attempts block the calling thread: each waits 4 seconds, and each failure
            // waits 1 more, so three failures take 15 seconds.
            for (i in 0..2) {
                Log.i("Configurator", "Configuring ${it::class.java.simpleName}")
                // A thrown exception counts as a failed attempt instead of ending the loop.
                error = try {
                    it.configure(model)
                } catch (t: Exception) {
                    t
                }
                Thread.sleep(4000)
                if (error == null) {
                    Log.i("Configurator", "Configured ${it::class.java.simpleName}")
                    return null
                }
                Log.e("Configurator", "Cannot configure ${error?.message ?: error?.toString()}")
                Thread.sleep(1000)
            }

            // Only the last attempt's error is reported.
            return error
        }

        // Returned when the name's first word matches no known configurator.
        return Exception("No suitable configurator")
    }

    fun runWithAction(action: String, data: JSONObject, transport: Transport) {
        // Unmatched actions send no answer at all.
        when (action) {
            ACTION_CONFIGURE_PRINTER -> {
                configurePrinter(data).let { error ->
                    val result = error?.let {
                        // The message may be null, in which case error_text is null.
                        mapOf("error_code" to 1, "error_text" to it.message)
                    } ?: mapOf("error_code" to 0)

                    transport.answer(JSONObject(result), false)
                }
            }
        }
    }

    companion object {
        const val ACTION_CONFIGURE_PRINTER = "configurePrinter"
    }
}
