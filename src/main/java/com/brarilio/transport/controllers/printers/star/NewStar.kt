/*
 * Prints to Star printers: NewStarDriver turns each request into a StarIO command buffer, and
 * sendData pushes that buffer to the printer. init reads the port name, emulation and encoding
 * from the request JSON. It must run before any print or cashbox call, because those fields are
 * lateinit. Each send opens a port, checks the printer status, writes the bytes and releases the
 * port, and returns an int status.
 */
package com.brarilio.transport.controllers.printers.star

import android.graphics.Bitmap

import com.brarilio.transport.Transport
import com.brarilio.transport.controllers.printers.AbstractPrinterController
import com.brarilio.transport.controllers.printers.ErrorHandler
import com.brarilio.transport.future.sleep
import com.brarilio.transport.future.controlling.asInt
import com.brarilio.ui.MainActivity
import com.starmicronics.stario.StarIOPort
import com.starmicronics.starioextension.StarIoExt

import org.json.simple.JSONObject

class NewStar(
    activity: MainActivity
) : AbstractPrinterController(activity) {

    private lateinit var portName: String
    private lateinit var emulation: StarIoExt.Emulation
    private lateinit var encoding: String

    /**
     * Returns 1 if the printer reports offline when the checked block begins; otherwise returns
     * what ErrorHandler.handleStar makes of the end status. The finally block releases the port on
     * every path, including an early return or an exception.
     */
    private fun sendData(commands: ByteArray): Int {
        var port : StarIOPort? = null
        try {
            // The port is opened with a 10000 millisecond timeout, and endCheckedBlock may then
            // wait up to 30000 milliseconds.
            port = StarIOPort.getPort(portName, "", 10000, activity)
            port.setEndCheckedBlockTimeoutMillis(30000)

            sleep(200)

            val status = port.beginCheckedBlock()

            if (status.offline) {
                return 1
            }

            port.writePort(commands, 0, commands.size)
            val endStatus = port.endCheckedBlock()
            logger.setLogs(null, null)
            return ErrorHandler.handleStar(endStatus)
        } finally {
            StarIOPort.releasePort(port)
        }
    }

    override fun init(data: JSONObject) {
        val device = data["device"] as? JSONObject
        if (device != null) {
            // A portName entry wins over ip. The emulation comes from asInt with a default of 1,
            // and the encoding falls back to CP1252.
            portName = device[PORT_NAME]?.toString() ?: "${device["ip"]}"
            emulation = parseEmulation(device[EMULATION_TYPE]?.asInt(1))
            encoding = device["encoding"]?.toString() ?: "CP1252"
        } else {
            // Without a device object the emulation is StarGraphic, so printText takes the bitmap
            // path and never reads encoding, which stays unset.
            portName = "${data["ip"]}"
            emulation = parseEmulation(null)
        }
    }

    override fun openCashbox(transport: Transport, data: JSONObject): Int {
        val commands = NewStarDriver(emulation).createOpenCashdrawerData()
        return sendData(commands)
    }

    override fun printBitmap(bitmap: Bitmap, data: JSONObject): Int {
        val commands = NewStarDriver(emulation).createRaterReceiptData(bitmap)
        return sendData(commands)
    }

    override fun printText(transport: Transport, data: JSONObject): Int {
        // Only StarPRNT gets raw text. With any other emulation, StarTextDrawer draws the text
        // into a bitmap, which is printed as an image.
        if (emulation == StarIoExt.Emulation.StarPRNT) {
            val commands = NewStarDriver(emulation).createTextData("${data["text"]}", encoding)
            return sendData(commands)
        } else {
            val bitmap = StarTextDrawer.drawText("${data["text"]}")
            return printBitmap(bitmap, data)
        }
    }

    companion object {
        private const val PORT_NAME = "portName"
        private const val EMULATION_TYPE = "emulation"

        private fun parseEmulation(emulation: Int?): StarIoExt.Emulation {
            // A null value maps to StarGraphic; any number goes to
            // StarModels.getEmulationByOrdinal.
            if (emulation == null) {
                return StarIoExt.Emulation.StarGraphic
            }
            return StarModels.getEmulationByOrdinal(emulation)
        }
    }
}
