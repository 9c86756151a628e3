package com.brarilio.transport.controllers.printers.escpos

import android.content.Context
import android.graphics.Bitmap
import com.brarilio.util.hardwarebinders.HardwareBinder
import org.json.simple.JSONObject

/**
 * Every setter returns the builder so calls can chain, and build() produces the Printer.
 */
interface PrinterBuilder {
    fun setDeviceData(device: JSONObject, context: Context): PrinterBuilder

    fun setDeviceBinder(binder: HardwareBinder): PrinterBuilder

    /**
     * Выбор типа принтера по имени (PT, SAM4s)
     */
    fun setPrinterTypeOf(name: String): PrinterBuilder

    /**
     * В ЧБ, но можно в любых оттенках серого, тогда происходит автоматическое приведение к ЧБ
     */
    fun setLogoImage(image: Bitmap): PrinterBuilder

    /**
     * ЧБ, а если больше - то тоже автоматическое приведение к ЧБ
     */
    fun setBitmapImage(image: Bitmap): PrinterBuilder

    fun setRasterImage(image: Bitmap): PrinterBuilder

    fun build(): Printer
}
