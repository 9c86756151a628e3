/*
 * Drives an ESC/POS-style receipt printer by writing fixed command byte sequences through a
 * BaseDataSender, one method per printer action. Each method builds or picks a byte array and
 * sends it at once, so the caller decides the order of commands, and connect has to succeed before
 * anything can be sent. The image given at construction is of a single kind, and only the print or
 * load method that matches that kind can use it, because each of those methods casts it first. The
 * feed used after a bitmap and the pause between raster chunks are fixed at construction from the
 * connection type and the printer type.
 */
package com.brarilio.transport.controllers.printers.escpos.anyprinter

import com.brarilio.transport.controllers.printers.escpos.EscposImage
import com.brarilio.transport.controllers.printers.escpos.Printer
import com.brarilio.transport.controllers.printers.escpos.PrinterType
import com.brarilio.transport.controllers.printers.escpos.send
import com.brarilio.transport.controllers.printers.escpos.toLE
import com.brarilio.transport.future.BaseDataSender
import com.brarilio.transport.future.sleep
import java.io.IOException
import java.nio.charset.Charset

class AnyPrinter(
    private val dataSender: BaseDataSender,
    private val storedImage: EscposImage,
    override val printerType: PrinterType
) : Printer {

    /**
     * Over BLE a bitmap is followed by the larger text feed instead of PAPER_FEED_PIC.
     */
    private val bitmapFeed =
        if (dataSender.connectionType == BaseDataSender.ConnectionType.BLE) PAPER_FEED_TEXT_LARGE else PAPER_FEED_PIC

    /**
     * Pause after each raster chunk is 500 for Sam4s printers and 300 for every other type.
     */
    private val rasterSleepTime = if (printerType == PrinterType.Sam4s) 500L else 300L

    override fun connect(): Boolean {
        return dataSender.open(CONNECT_TIMEOUT)
    }

    override fun disconnect() {
        dataSender.close()
    }

    @Throws(IOException::class)
    override fun init() {
        dataSender.sendData(INIT)
        // Blocks for 200 after the reset is sent, so every init call takes at least that long
        // before the caller's next command goes out.
        sleep(200)
    }

    override fun setAlignmentCenter() {
        dataSender.sendData(TXT_ALIGN_CENTER)
    }

    override fun setAlignmentLeft() {
        dataSender.sendData(TXT_ALIGN_LEFT)
    }

    override fun printLogo() {
        // send returns the sender, so the newline is written right after the logo command.
        dataSender.send(PRINT_LOGO).sendData("\n".toByteArray())
    }

    override fun setCodePage(cp: Byte) {
        // The code page byte follows the CODEPAGE prefix, and the two go out as separate writes.
        dataSender.send(CODEPAGE).sendData(byteArrayOf(cp))
    }

    override fun setTextSize(size: Byte) {
        dataSender.sendData(getTextSizeCommand(size))
    }

    override fun disableChinese() {
        dataSender.sendData(DISABLE_CHINESE)
    }

    override fun printText(text: String, encoding: String) {
        // charset(encoding) throws for an unknown or unsupported encoding name before anything is
        // sent.
        val buffer = text.toByteArray(charset(encoding))
        dataSender.sendData(buffer)
    }

    override fun printQrCode(text: String, model: Int, size: Int, correctionLevel: Int) {
        val textBytes = text.toByteArray(Charsets.UTF_8)
        // The whole QR sequence is joined and sent in one write, with the data stored before the
        // print command that ends it.
        val buffer = modelQr(model.toByte()) +
                sizeQr(size.toByte()) +
                errorQr(correctionLevel.toByte()) +
                storeQr(textBytes.size + 3) +
                textBytes +
                printQrCmd
        dataSender.sendData(buffer)
    }

    override fun printStoredBitmapImage() {
        // Throws ClassCastException unless the builder stored a bitmap image; after this line
        // storedImage is treated as a Bitmap.
        storedImage as EscposImage.Bitmap

        // Each array in the image is sent as its own write, in order.
        storedImage.image.forEach { widthBytes ->
            dataSender.sendData(widthBytes)
        }

        dataSender.sendData(bitmapFeed)
    }

    override fun printStoredRasterImage() {
        storedImage as EscposImage.Raster

        for (byteArr in storedImage.image) {
            dataSender.sendData(byteArr)
            // A pause follows every chunk, the last one included, so an image of n chunks takes at
            // least n times rasterSleepTime.
            sleep(rasterSleepTime)
        }
        dataSender.sendData(PAPER_FEED_TEXT_LARGE)
    }

    override fun loadLogo() {
        storedImage as EscposImage.Logo

        // The header is LOAD_IMAGE followed by the height and width bytes, and it is sent before
        // the image data.
        dataSender.send(byteArrayOf(*LOAD_IMAGE, *storedImage.height, *storedImage.width))
            .send(storedImage.image)
    }

    @Throws(IOException::class)
    override fun openCashBox() {
        dataSender.sendData(OPEN_CASH_BOX)
    }

    @Throws(IOException::class)
    override fun ring() {
        dataSender.sendData(RING)
    }

    override fun feedTextLots() {
        dataSender.sendData(PAPER_FEED_TEXT_LARGE)
    }

    override fun feedTextSmall() {
        dataSender.sendData(PAPER_FEED_TEXT_SMALL)
    }

    override fun cut() {
        dataSender.sendData(PAPER_CUT)
    }

    companion object {

        private const val CONNECT_TIMEOUT = 20_000

        private const val SYMBOL_POSITION: Byte = 0x30

        private val INIT = byteArrayOf(0x1b, 0x40)
        private val TXT_ALIGN_LEFT = byteArrayOf(0x1b, 0x61, 0x00)
        private val TXT_ALIGN_CENTER = byteArrayOf(0x1b, 0x61, 0x01)
        private val PRINT_LOGO = byteArrayOf(0x1c, 0x70, 0x01, 0x00)
        private val LOAD_IMAGE = byteArrayOf(0x1c, 0x71, 0x01)
        private val CODEPAGE = byteArrayOf(0x1b, 0x74)
        private val DISABLE_CHINESE = byteArrayOf(0x1c, 0x2e)
        private val printQrCmd = byteArrayOf(0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x51, SYMBOL_POSITION)
        private val PAPER_FEED_TEXT_LARGE = byteArrayOf(0x1b, 0x64, 6)
        private val PAPER_FEED_TEXT_SMALL = byteArrayOf(0x1b, 0x64, 3)
        private val PAPER_FEED_PIC = byteArrayOf(0x1b, 0x4A, 0xFF.toByte())
        private val PAPER_CUT = byteArrayOf(0x1d, 0x56, 0x01)
        private val OPEN_CASH_BOX = byteArrayOf(0x1b, 0x70, 0x30, 0x37, 0xDD.toByte(), 0x1b, 0x70, 0x31, 0x37, 0xDD.toByte())
        private val RING = byteArrayOf(0x1B, 0x42, 0x01, 0x02, 0x1E)

        /**
         * toLE writes qrDataLength between the command prefix and the three trailing bytes.
         */
        private fun storeQr(qrDataLength: Int) = byteArrayOf(0x1d, 0x28, 0x6b, *qrDataLength.toLE(), 0x31, 0x50, SYMBOL_POSITION)

        private fun errorQr(correctionLevel: Byte) =
            byteArrayOf(0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x45, correctionLevel)

        private fun getTextSizeCommand(size: Byte) = byteArrayOf(0x1d, 0x21, size)

        private fun modelQr(model: Byte) =
            byteArrayOf(0x1d, 0x28, 0x6b, 0x04, 0x00, 0x31, 0x41, model, 0x00)

        private fun sizeQr(n: Byte) = byteArrayOf(0x1d, 0x28, 0x6b, 0x03, 0x00, 0x31, 0x43, n)


    }
}
