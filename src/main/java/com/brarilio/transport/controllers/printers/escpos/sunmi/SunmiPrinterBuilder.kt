/*
 * Collects settings for a SunmiPrinter and creates it in build. Only the Sunmi binder and one
 * image are kept. The printer type, device data and logo setters return the builder without
 * storing anything.
 */
package com.brarilio.transport.controllers.printers.escpos.sunmi

import android.content.Context
import android.graphics.Bitmap

import com.brarilio.transport.controllers.printers.escpos.Printer
import com.brarilio.transport.controllers.printers.escpos.PrinterBuilder
import com.brarilio.util.hardwarebinders.HardwareBinder
import com.brarilio.util.hardwarebinders.SunMiPrinterBinder

import org.json.simple.JSONObject

internal class SunmiPrinterBuilder : PrinterBuilder {
    private var sunMiPrinterBinder: SunMiPrinterBinder? = null
    private var image: Bitmap? = null

    override fun setPrinterTypeOf(name: String): PrinterBuilder {
        return this
    }

    override fun setDeviceData(device: JSONObject,context: Context): PrinterBuilder {
        return this
    }

    override fun setRasterImage(image: Bitmap): PrinterBuilder {
        // Raster and bitmap images share this field, so whichever of the two setters runs last
        // decides what SunmiPrinter prints.
        this.image = image
        return this
    }

    override fun setBitmapImage(image: Bitmap): PrinterBuilder {
        this.image = image
        return this
    }

    override fun setLogoImage(image: Bitmap): PrinterBuilder {
        return this
    }

    override fun setDeviceBinder(binder: HardwareBinder): PrinterBuilder {
        sunMiPrinterBinder = binder.sunMiPrinterBinder
        return this
    }

    override fun build(): Printer {
        // setDeviceBinder must run before build, because a null binder makes the !! throw
        // NullPointerException; image may stay null.
        return SunmiPrinter(sunMiPrinterBinder!!, image)
    }
}
