/*
 * Drives a printer through the ePOS2 SDK. Each request first queues commands into the Printer's
 * buffer, then openAndSendData connects to the address init chose, sends the buffer and polls
 * until onPtrReceive reports the job handled, then closes the connection. SDK failures become
 * answer codes through ErrorHandler in finalizePrinter, which also clears the buffer and
 * disconnects. One Printer object and one busy flag are reused across requests, relying on the
 * base class running requests one at a time.
 */
package com.brarilio.transport.controllers.printers.epson

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.epson.epos2.Epos2Exception
import com.epson.epos2.printer.Printer
import com.epson.epos2.printer.PrinterStatusInfo
import com.epson.epos2.printer.ReceiveListener
import com.brarilio.transport.Transport
import com.brarilio.transport.controllers.printers.AbstractPrinterController
import com.brarilio.transport.controllers.printers.BitmapHelper
import com.brarilio.transport.controllers.printers.ErrorHandler
import com.brarilio.transport.controllers.printers.QRHelper
import com.brarilio.transport.future.sleep
import com.brarilio.ui.MainActivity
import java.util.concurrent.atomic.AtomicBoolean
import org.json.simple.JSONObject

class Epson @Throws(Epos2Exception::class)
constructor(activity: MainActivity) : AbstractPrinterController(activity), ReceiveListener {

    /**
     * Created once, with this controller as receive listener so onPtrReceive fires for its jobs.
     */
    private val printer: Printer = Printer(6, 0, activity).apply {
        setReceiveEventListener(this@Epson)
    }

    /**
     * Set just before sendData and cleared by onPtrReceive; openAndSendData waits on it.
     */
    private val isPrinting = AtomicBoolean(false)

    /**
     * Set by init on each request, so init must run before any send.
     */
    private lateinit var address: String

    private fun getLogMsg(e: Epos2Exception): String {
        // Without a message, the exception text and the SDK error status are logged instead.
        return if (e.message != null) e.message!! else "${e.toString()} ${e.errorStatus}"
    }

    private fun closePrinter() {
        // Clearing the buffer first keeps commands queued by a failed job out of the next one;
        // endTransaction and disconnect are tried separately so one failing does not skip the
        // other, and their errors are only logged.
        printer.clearCommandBuffer()
        try {
            printer.endTransaction()
        } catch (e: Epos2Exception) {
            logger.setLogs(getLogMsg(e), e.stackTrace)
        }
        try {
            printer.disconnect()
        } catch (e: Epos2Exception) {
            logger.setLogs(getLogMsg(e), e.stackTrace)
        }
    }

    private fun finalizePrinter(e: Epos2Exception): Int {
        // The status is read before closePrinter disconnects.
        val code = ErrorHandler.handleEspon(e.errorStatus, printer.status)
        closePrinter()
        logger.setLogs(getLogMsg(e), e.stackTrace)
        return code
    }

    @Throws(Epos2Exception::class)
    private fun openAndSendData() {
        printer.connect(address, Printer.PARAM_DEFAULT)
        printer.beginTransaction()
        isPrinting.set(true)
        printer.sendData(Printer.PARAM_DEFAULT)
        // onPtrReceive clears the flag once the printer has handled the job
        while (isPrinting.get()) {
            sleep(100)
        }
        closePrinter()
    }

    @Throws(Epos2Exception::class)
    private fun addFlags(printer: Printer, data: JSONObject) {
        // Flags are compared through their string form, so a Boolean true or the text true in any
        // case enables them.
        if (data["useBell"]?.toString()?.toBoolean() == true) {
            printer.addSound(8, 1, Printer.PARAM_DEFAULT)
        }
        if (data["openCashbox"]?.toString()?.toBoolean() == true) {
            printer.addCommand(OPEN_CASH_BOX)
        }
    }

    override fun init(data: JSONObject) {
        val device = data["device"] as? JSONObject
        if (device != null) {
            // An ip gives TCP: plus the ip; otherwise the id gives BT: plus the id.
            address = (device["ip"] as String?)?.let {
                "TCP:$it"
            } ?: "BT:${device["id"]}"
            logger.setDevice("$address - ${device.toJSONString()}")
        } else {
            // Without a device object the top-level ip is used, so a missing ip yields TCP:null.
            address = "TCP:${data["ip"]}"
            logger.setDevice(address)
        }
    }

    override fun openCashbox(transport: Transport, data: JSONObject): Int {
        return try {
            // Only the drawer command is queued, then sent like a print job.
            printer.addCommand(OPEN_CASH_BOX)
            openAndSendData()
            logger.setLogs()
            0
        } catch (e: Epos2Exception) {
            finalizePrinter(e)
        }
    }

    override fun printBitmap(bitmap: Bitmap, data: JSONObject): Int {
        return try {
            printer.addImage(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    1,
                    2,
                    0,
                    Printer.PARAM_DEFAULT.toDouble(),
                    Printer.PARAM_DEFAULT
            )
            // Feed and cut follow the image, and the bell and drawer flags are queued last.
            printer.addFeedLine(1)
            printer.addCut(1)
            addFlags(printer, data)
            openAndSendData()
            logger.setLogs()
            0
        } catch (e: Epos2Exception) {
            finalizePrinter(e)
        }
    }

    override fun printText(transport: Transport, data: JSONObject): Int {
        return try {
            // QR options come from the device object; textSize parts default to 1 unless they were
            // parsed as Long JSON numbers.
            val dataMap = (data["device"] as? JSONObject) ?: JSONObject()
            val text = "${data["text"]}"
            val textSize = (data["textSize"] as? JSONObject) ?: JSONObject()
            val width = (textSize["width"] as? Long)?.toInt() ?: 1
            val height = (textSize["height"] as? Long)?.toInt() ?: 1
            val qrCodeData = data["qrCodeData"]?.toString()
            var qrCodeImage = data["qrCodeImage"]?.toString()
            printer.addTextSize(width, height)
            printer.addFeedLine(1)
            printer.addText(text)
            printer.addFeedLine(1)
            printer.addTextAlign(Printer.ALIGN_CENTER)
            // A ready QR image takes precedence over qrCodeData, so only one of them is printed.
            if (qrCodeImage != null) {
                val bitmap = getBitmapFromBase64(qrCodeImage)
                printer.addPagePosition(0, bitmap.height)
                printer.addImage(
                        bitmap,
                        0,
                        0,
                        bitmap.width,
                        bitmap.height,
                        Printer.PARAM_DEFAULT,
                        Printer.PARAM_DEFAULT,
                        Printer.PARAM_DEFAULT,
                        Printer.PARAM_DEFAULT.toDouble(),
                        Printer.PARAM_DEFAULT
                )
                printer.addFeedLine(1)
            } else if (qrCodeData != null) {
                printer.addSymbol(
                        qrCodeData,
                        qrHelper.qrModel(dataMap["qrModel"]),
                        qrHelper.correctionLevel(dataMap["qrCorrectionLevel"]),
                        qrHelper.qrSize(size = dataMap["qrSize"], paperWidth = dataMap["paperWidth"]),
                        -1,
                        -1
                )
            }
            // Restores 1x1 size and left alignment before the cut.
            printer.addTextSize(1, 1)
            printer.addTextAlign(Printer.ALIGN_LEFT)
            printer.addCut(1)
            addFlags(printer, data)

            openAndSendData()
            logger.setLogs()
            0
        } catch (e: Epos2Exception) {
            finalizePrinter(e)
        }
    }

    override fun onPtrReceive(printer: Printer?, code: Int, status: PrinterStatusInfo?, msg: String?) {
        // Any completion, whatever its code or status, ends the wait in openAndSendData.
        isPrinting.set(false)
    }

    private fun getBitmapFromBase64(image: String): Bitmap {
        // Only text after the first comma is decoded, dropping a data URI prefix; a string without
        // a comma is decoded whole.
        return image.substringAfter(",").let {
            val array = Base64.decode(it, Base64.DEFAULT)
            BitmapHelper.drawWhiteBackgroundOn(BitmapFactory.decodeByteArray(array, 0, array.size))
        }
    }

    private val qrHelper: QRHelper.Epson
        get() = QRHelper.Epson

    companion object {
        private val OPEN_CASH_BOX = byteArrayOf(0x1B, 0x70, 0x30, 0x37, 0x79)

        /**
         * Model names match by prefix, while BT304 must match the whole name because matches tests
         * the entire string; for example TM-T88 returns true.
         */
        fun checkEpson(name: String): Boolean {
            return (name.run {
                startsWith("TM-T") ||
                        startsWith("TM-P") ||
                        startsWith("TM-m") ||
                        startsWith("UB-B") ||
                        matches(Regex("BT304"))
            })
        }
    }
}
