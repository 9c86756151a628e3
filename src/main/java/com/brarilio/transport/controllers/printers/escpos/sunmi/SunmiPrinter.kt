/*
 * Drives the Sunmi built-in printer through SunmiPrinterService, which it takes from
 * SunMiPrinterBinder on every command. Alignment, text, QR code, line feed, cut and drawer calls
 * pass straight to the service with a null callback. Code page, logo, text size, ring, disconnect
 * and disableChinese do nothing. The image given at construction is the only one printed, and both
 * stored-image methods print it.
 */
package com.brarilio.transport.controllers.printers.escpos.sunmi

import android.graphics.Bitmap
import android.os.RemoteException

import com.brarilio.transport.controllers.printers.escpos.Printer
import com.brarilio.transport.controllers.printers.escpos.PrinterType
import com.brarilio.util.hardwarebinders.SunMiPrinterBinder
import com.sunmi.peripheral.printer.InnerPrinterException
import com.sunmi.peripheral.printer.SunmiPrinterService

internal class SunmiPrinter(private val sunMiPrinterBinder: SunMiPrinterBinder,
                             private val image: Bitmap?) : Printer {

    /**
     * Fetched from the binder again on each access, so once the binder has no service the next
     * command throws "Printer disconnected".
     */
    private val printer: SunmiPrinterService
        get() = sunMiPrinterBinder.getPrinter() ?: throw Exception("Printer disconnected")

    override val printerType: PrinterType
        get() = PrinterType.SunMi

    companion object {
        /**
         * A single 1x1 bitmap shared by all instances, printed ahead of the stored image in
         * printBitmap.
         */
        private val emptyBitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
    }

    override fun connect(): Boolean {
        // Only checks that the binder holds a service at this moment; nothing is opened or kept.
        return sunMiPrinterBinder.getPrinter() != null
    }

    override fun disconnect() {
    }

    @Throws(RemoteException::class)
    override fun init() {
        printer.printerInit(null)
    }

    override fun setAlignmentCenter() {
        printer.setAlignment(1, null)
    }

    override fun setAlignmentLeft() {
        printer.setAlignment(0, null)
    }

    override fun setCodePage(cp: Byte) {
    }

    override fun loadLogo() {
    }

    override fun printText(text: String, encoding: String) {
        // The encoding argument is not used; the String goes to the service as it is.
        printer.printText(text, null)
    }

    override fun printLogo() {
    }

    override fun printQrCode(text: String, model: Int, size: Int, correctionLevel: Int) {
        // The model argument is not passed on; size and correctionLevel go through unchanged.
        printer.printQRCode(text, size, correctionLevel, null)
    }

    /**
     * Prints the 1x1 bitmap, then the stored image, then feeds three lines through feedTextSmall.
     */
    private fun printBitmap() {
        printer.printBitmap(emptyBitmap, null)
        printer.printBitmap(image,null)
        feedTextSmall()
    }

    override fun printStoredRasterImage() {
        printBitmap()
    }

    override fun printStoredBitmapImage() {
        printBitmap()
    }

    override fun ring() {
    }

    @Throws(RemoteException::class)
    override fun openCashBox() {
        // An InnerPrinterException from the drawer command is caught and dropped, so the call
        // returns normally; other exceptions still propagate.
        try {
            printer.openDrawer(null)
        } catch (e: InnerPrinterException) {
        }
    }

    override fun setTextSize(size: Byte) {
    }

    override fun cut() {
        try {
            printer.cutPaper(null)
        } catch (e: InnerPrinterException) {
        }
    }

    override fun feedTextLots() {
        printer.lineWrap(5, null)
    }

    override fun feedTextSmall() {
        printer.lineWrap(3, null)
    }

    override fun disableChinese() {

    }
}
