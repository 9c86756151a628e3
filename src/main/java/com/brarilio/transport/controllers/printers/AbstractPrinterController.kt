/*
 * Runs printer actions from a Transport on one background thread shared by every controller
 * instance, and reports each result back as a JSON answer with an error code and the collected
 * log. runAction stores the logger and transport, calls the subclass init with the request data,
 * then routes to printing a bitmap or text, loading a logo or opening the cash drawer. The
 * subclass methods return the code that answerCode sends. answerCode reads the fields runAction
 * sets, so it must only run inside a request started by runAction.
 */
package com.brarilio.transport.controllers.printers

import com.google.gson.JsonObject
import com.brarilio.helpers.Logger
import com.brarilio.transport.Transport
import com.brarilio.transport.future.controlling.IDriver
import com.brarilio.ui.MainActivity
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.simple.JSONObject

abstract class AbstractPrinterController(val activity: MainActivity) : PrinterController, IDriver {
    override val onDestroy: (() -> Unit)? = null
    override val runOnUi: Boolean = false
    protected lateinit var logger: Logger
    private lateinit var transport: Transport

    override fun runAction(action: String, data: JSONObject, transport: Transport) {
        // The job goes to the companion's single-thread executor, so requests are handled one at a
        // time in submission order and runAction returns before the work is done.
        executor.submit {
            // These are fields rather than locals so answerCode and subclass methods can reach
            // them; overwriting them per request relies on the single-thread executor.
            logger = Logger(action)
            this.transport = transport
            try {
                // init runs before dispatch so the subclass can set up its device from the same
                // request data.
                init(data)
                val device = data["device"] as? JSONObject
                val deviceData = device?.toString() ?: "No device"
                when (action) {
                    "print" -> {
                        logger.setPrint(text = null, deviceData = deviceData, orderId = data["orderID"]?.toString())
                        // The bitmap helper processes the item; if its finalBitmap is still null
                        // afterwards, the request is answered with code 2 and nothing is printed.
                        val item = ImageItem(this, data, transport)
                        activity.bitmapHelper.processImage(item)
                        item.finalBitmap?.let { b ->
                            val code = printBitmap(b, data)
                            item.bitmapIsPrinted = true
                            answerCode(code)
                        } ?: run {
                            // The item is marked as handled on both branches, printed or not.
                            item.bitmapIsPrinted = true
                            answerCode(2)
                        }
                    }
                    "printText" -> {
                        // A missing text field throws here, which the catch below turns into error
                        // code 1.
                        logger.setPrint(text = data["text"]!!.toString(), deviceData = deviceData, orderId = data["orderID"]?.toString())
                        answerCode(printText(transport, data))
                    }
                    "loadLogo" -> {
                        val logoUrl = data["logoUrl"]
                        // Without logoUrl the answer is 0 and loadLogo is not called.
                        val response = if (logoUrl != null) {
                            loadLogo(logoUrl.toString())
                        } else 0
                        answerCode(response)
                    }
                    "printerOpenCashbox" -> answerCode(openCashbox(transport, data))
                    else -> {
                        val answer = JsonObject()
                        logger.setLogs("Action is not supported")
                        answer.addProperty("error_code", 1)
                        answer.add("log", logger.getLogs())
                        transport.newAnswer(answer, false)
                    }
                }
            } catch (e: Exception) {
                // Any exception from init or an action becomes error code 1 with its message and
                // stack trace in the log.
                val answer = JsonObject()
                logger.setLogs(e.message, e.stackTrace)
                answer.addProperty("error_code", 1)
                answer.add("log", logger.getLogs())
                transport.newAnswer(answer, false)
            }
        }
    }

    /**
     * Builds the same answer shape as the error paths, using the log collected for the current
     * request.
     */
    override fun answerCode(errorCode: Int) {
        val answer = JsonObject()
        answer.addProperty("error_code", errorCode)
        answer.add("log", logger.getLogs())
        transport.newAnswer(answer, false)
    }

    override fun loadLogo(logo: String): Int {
        return 0
    }

    companion object {
        /**
         * Lives in the companion, so every subclass and instance shares this one thread.
         */
        private val executor: ExecutorService = Executors.newSingleThreadExecutor()
    }
}
