/*
 * Collects a data sender, one converted image and a printer type, then constructs an AnyPrinter
 * from them. The setters return the builder for chaining and can be called in any order, but
 * setDeviceData has to come before build. Each image setter replaces the image set before it, so
 * only the last kind chosen reaches the printer.
 */
package com.brarilio.transport.controllers.printers.escpos.anyprinter

import android.content.Context
import android.graphics.Bitmap
import com.brarilio.transport.controllers.printers.escpos.EscposImage
import com.brarilio.transport.controllers.printers.escpos.EscposImageProcessor
import com.brarilio.transport.controllers.printers.escpos.PrinterBuilder
import com.brarilio.transport.controllers.printers.escpos.PrinterType
import com.brarilio.transport.controllers.printers.escpos.printerTypeOf
import com.brarilio.transport.future.BaseDataSender
import com.brarilio.util.hardwarebinders.HardwareBinder
import org.json.simple.JSONObject

class AnyPrinterBuilder : PrinterBuilder {

    /**
     * Stays null until setDeviceData is called; build throws NullPointerException through !! if it
     * was never set.
     */
    private var dataSender: BaseDataSender? = null
    /**
     * None and Other are the defaults that build uses when no image or type has been set.
     */
    private var storedImage: EscposImage = EscposImage.None
    private var printerType: PrinterType = PrinterType.Other

    override fun setDeviceData(device: JSONObject, context: Context): AnyPrinterBuilder {
        // Each call creates a new sender and replaces any earlier one.
        dataSender = BaseDataSender(device, context)
        return this
    }

    /**
     * The binder is ignored and the builder is returned unchanged.
     */
    override fun setDeviceBinder(binder: HardwareBinder): PrinterBuilder {
        return this
    }

    override fun setLogoImage(image: Bitmap): AnyPrinterBuilder {
        storedImage = EscposImageProcessor.convertLogo(image)
        return this
    }

    override fun setRasterImage(image: Bitmap): AnyPrinterBuilder {
        storedImage = EscposImageProcessor.convertRaster(image)
        return this
    }

    override fun setBitmapImage(image: Bitmap): AnyPrinterBuilder {
        storedImage = EscposImageProcessor.convertBitmap(image)
        return this
    }

    override fun setPrinterTypeOf(name: String): AnyPrinterBuilder {
        printerType = printerTypeOf(name)
        return this
    }

    override fun build(): AnyPrinter {
        return AnyPrinter(
            dataSender!!,
            storedImage,
            printerType
        )
    }
}
