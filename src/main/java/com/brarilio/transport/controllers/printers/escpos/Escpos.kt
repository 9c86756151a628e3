/*
 * Drives ESC/POS receipt printers from JSON commands. init picks the device description and
 * per-device settings. Each print, cash-drawer or logo call then builds a fresh Printer through a
 * builder chosen by device id, runs its work inside usePrinter and logs the 0/1 result. Images
 * arrive as base64 and are decoded, whitened, dithered and transposed before being stored on the
 * builder, then printed as raster or bitmap. init must run before any other call, since device is
 * lateinit.
 */
package com.brarilio.transport.controllers.printers.escpos

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.util.Base64

import com.brarilio.transport.Transport
import com.brarilio.transport.controllers.printers.AbstractPrinterController
import com.brarilio.transport.controllers.printers.BitmapHelper
import com.brarilio.transport.controllers.printers.QRHelper
import com.brarilio.transport.controllers.printers.bitmap.DitheringController
import com.brarilio.transport.controllers.printers.escpos.anyprinter.AnyPrinterBuilder
import com.brarilio.transport.controllers.printers.escpos.sunmi.SunmiPrinterBuilder
import com.brarilio.transport.future.controlling.asBoolean
import com.brarilio.transport.future.replace
import com.brarilio.transport.future.sleep
import com.brarilio.ui.MainActivity

import java.util.Locale

import org.json.simple.JSONObject

class Escpos(context: MainActivity) : AbstractPrinterController(context) {
    private val qrHelper = QRHelper.EscPos
    /**
     * Code page sent before text in printText; replaced by the device's codePage when init
     * receives one.
     */
    var currentCodePage: Byte = 0x11
    /**
     * Charset used to turn text into bytes; a non-string encoding value in the device data is
     * ignored.
     */
    var encoding = "CP866"
    private lateinit var device: JSONObject
    private var printerName: String = ""

    /**
     * Switches to centre alignment for the block, then to left alignment, not back to whatever
     * alignment was set before.
     */
    private inline fun Printer.centered(bloc: (Printer) -> Unit) {
        setAlignmentCenter()
        bloc(this)
        setAlignmentLeft()
    }

    /**
     * Returns 0 on success and 1 when connect fails or any step throws; the exception is
     * swallowed. Once connected, disconnect always runs. The cash box opens and the bell rings
     * only after usage finishes without throwing.
     */
    private fun usePrinter(
        printer: Printer,
        openCashBox: Boolean = false,
        ring: Boolean = false,
        usage: (Printer) -> Unit = {},
    ): Int = if (printer.connect()) {
        try {
            printer.init()
            usage(printer)
            if (openCashBox) printer.openCashBox()
            if (ring) printer.ring()
            0
        } catch (e: Exception) {
            1
        } finally {
            printer.disconnect()
        }
    } else 1

    /**
     * The pair holds the bell flag first and the cash-box flag second, so callers must destructure
     * in that order.
     */
    private fun flagsOf(data: JSONObject) = data["useBell"].asBoolean() to data["openCashbox"].asBoolean()

    /**
     * Per-instance raster choice from printRaster; when the companion RASTER flag is true, it
     * forces raster for every instance regardless of this value.
     */
    private var isRaster: Boolean = RASTER

    override fun init(data: JSONObject) {
        val deviceData = data["device"] as JSONObject?
        val ip = "${data["ip"]}"
        // With no device object, a LAN device is built from the top-level ip and the default port
        // 9100.
        device = if (deviceData == null) {
            JSONObject(
                mapOf(
                    "connectionType" to "lan",
                    "ip" to ip,
                    "port" to PORT
                )
            ).also { logger.setDevice("{ip:$ip, port:$PORT}") }
        } else {
            // codePage must parse as a decimal number from -128 to 127, otherwise toByte throws
            // out of init.
            deviceData["codePage"]?.toString()?.toByte()?.let { currentCodePage = it }
            deviceData["encoding"]?.let { if (it is String) encoding = it }
            printerName = "${deviceData["name"]}"
            deviceData["printRaster"]?.let {
                isRaster = it.asBoolean()
            }
            deviceData.also {
                // Adds the default port to the caller's JSON object itself.
                if (!it.containsKey("port")) it["port"] = PORT
            }.also {
                logger.setDevice(it.toJSONString())
            }
        }
    }

    override fun printText(transport: Transport, data: JSONObject): Int {
        val text = "${data["text"]}".replace(langSpecificChars)
        val textSize = data["textSize"] as? JSONObject ?: JSONObject()
        val printLogo = data["printLogo"].asBoolean()
        val (useBell, openCashbox) = flagsOf(data)

        val text2QRCode = data["qrCodeData"]?.toString()
        val image2QRCode = data["qrCodeImage"]?.toString()
        val usingRaster = RASTER || isRaster
        return printerBuilderFor(device)
            .setDeviceData(device, activity)
            .setDeviceBinder(activity.getHardwareBinder())
            .setPrinterTypeOf(printerName)
            .apply {
                // A qrCodeImage is decoded and stored on the builder before build, then printed
                // later with printStored*. When it is present it wins over qrCodeData, which is
                // then not printed.
                image2QRCode?.run {
                    if (usingRaster) setRasterImage(getBitmapFromBase64(this)) else setBitmapImage(
                        getBitmapFromBase64(this)
                    )
                }
            }
            .build().let { printer ->
                usePrinter(printer, openCashbox, useBell) {
                    if (printLogo) printer.centered {
                        it.printLogo()
                    }
                    printer.apply {
                        setCodePage(currentCodePage)
                        setTextSize(getByteForTextSize(textSize))
                        // Chinese mode is turned off for every printer type except PosTechnology.
                        if (printer.printerType != PrinterType.PosTechnology) printer.disableChinese()
                        printText(text, encoding)
                        when {
                            image2QRCode != null -> {
                                printText("\n", encoding)
                                centered {
                                    if (usingRaster) printStoredRasterImage() else printStoredBitmapImage()
                                }
                                feedTextSmall()
                            }
                            text2QRCode != null -> {
                                feedTextSmall()
                                centered {
                                    printQrCode(
                                        text2QRCode,
                                        qrHelper.qrModel(device["qrModel"]),
                                        qrHelper.qrSize(device["qrSize"], device["paperWidth"]),
                                        qrHelper.correctionLevel(device["qrCorrectionLevel"])
                                    )
                                }
                                feedTextSmall()
                            }
                            else -> feedTextLots()
                        }
                        // Resets to normal size: an empty object gives width and height 1, hence
                        // byte 0.
                        setTextSize(getByteForTextSize(JSONObject()))
                        cut()
                    }
                }.also {
                    // Waits one second after disconnect before logging the result code.
                    sleep(1000L)
                    logger.setLogs("$it", null)
                }
            }
    }

    override fun printBitmap(image: Bitmap, data: JSONObject): Int {
        val (useBell, openCashbox) = flagsOf(data)
        val usingRaster = RASTER || isRaster

        return printerBuilderFor(device)
            .setDeviceData(device, activity)
            .setDeviceBinder(activity.getHardwareBinder())
            .apply {
                if (usingRaster) setRasterImage(image) else setBitmapImage(image)
            }
            .setPrinterTypeOf(printerName)
            .build().let { printer ->
                usePrinter(printer, openCashbox, useBell) {
                    when {
                        usingRaster -> printer.printStoredRasterImage()
                        else -> printer.printStoredBitmapImage()
                    }
                    printer.cut()
                }.also {
                    // Integer division: a 700-pixel-tall image waits 650*2 = 1300 ms, while
                    // anything under 350 pixels tall waits 0 ms.
                    val millis = 650*(image.height/350)
                    sleep(millis.toLong())
                    logger.setLogs("$it", null)
                }
            }
    }

    /**
     * Runs no print work; usePrinter opens the cash box right after init. No printer type is set
     * here, unlike in the print calls.
     */
    override fun openCashbox(transport: Transport, data: JSONObject): Int =
        printerBuilderFor(device)
            .setDeviceBinder(activity.getHardwareBinder())
            .setDeviceData(device, activity)
            .build().let { printer ->
                usePrinter(printer, true, false).also {
                    logger.setLogs("$it", null)
                }
            }

    override fun loadLogo(logo: String): Int {
        // The logo goes through the same decode and transform as QR images and is set on the
        // builder. Printer::loadLogo then runs as the usage step.
        return printerBuilderFor(device)
            .setDeviceData(device, activity)
            .setDeviceBinder(activity.getHardwareBinder())
            .setLogoImage(getBitmapFromBase64(logo))
            .build().let { printer ->
                usePrinter(printer, false, false, Printer::loadLogo).also {
                    logger.setLogs("$it", null)
                }
            }
    }

    /**
     * Drops any data-URI prefix up to the first comma (a string without a comma is used whole),
     * decodes base64, paints a white background and dithers.
     */
    private fun getBitmapFromBase64(image: String) = image.substringAfter(",")
        .let { Base64.decode(it, 0) }
        .let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        .let { BitmapHelper.drawWhiteBackgroundOn(it) }
        .let { DitheringController().dither(it, true) }
        .let {
            // Mirroring horizontally and then rotating by -90 degrees maps pixel (x, y) to (y, x),
            // so width and height swap.
            val matrix = Matrix().apply {
                preScale(-1.0f, 1.0f)
                postRotate(-90f, 0f, 0f)
            }
            Bitmap.createBitmap(it, 0, 0, it.width, it.height, matrix, true)
        }


    // Width multiplier goes into the high nibble, height multiplier into the low nibble
    fun getByteForTextSize(textSize: JSONObject): Byte {
        // json-simple numbers arrive as Long; missing or non-Long values default to 1.
        val width = (textSize["width"] as? Long)?.toInt() ?: 1
        val height = (textSize["height"] as? Long)?.toInt() ?: 1
        // Example: width 2 and height 3 give 16 + 2 = 18, i.e. 0x12.
        val widthByte = ((width - 1) * 16).toByte()
        val heightByte = (height - 1).toByte()
        return (widthByte + heightByte).toByte()
    }

    companion object {
        private const val PORT = 9100
        var RASTER: Boolean = false

        // Letters missing from the printer code page are swapped for look-alikes
        private val langSpecificChars = mapOf(
            "\u0490" to "\u0413",
            "\u0491" to "\u0433",
            "\u0406" to "I",
            "\u0456" to "i"
        )

        val GET_PRINTER_NAME = byteArrayOf(0x1D, 0x49, 0x43)

        /**
         * Case-insensitive substring match against three marker words; Locale.US keeps lowercasing
         * independent of the device language.
         */
        fun checkBleDeviceName(name: String): Boolean {
            val deviceName = name.lowercase(Locale.US)
            return arrayOf("escpos", "printer", "esc/pos").any(deviceName::contains)
        }

        /**
         * A device counts as Sunmi only when its id equals this fixed string exactly. A missing id
         * becomes the string "null" and never matches.
         */
        private fun isSunMiPrinter(device: JSONObject) = "${device["id"]}" == "00:11:22:33:44:55"

        /**
         * Sunmi devices get SunmiPrinterBuilder, and every other device gets AnyPrinterBuilder.
         */
        fun printerBuilderFor(device: JSONObject): PrinterBuilder = when {
            isSunMiPrinter(device) -> SunmiPrinterBuilder()
            else -> AnyPrinterBuilder()
        }
    }
}
