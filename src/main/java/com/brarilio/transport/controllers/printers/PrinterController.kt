package com.brarilio.transport.controllers.printers

import android.graphics.Bitmap
import com.brarilio.transport.Transport
import org.json.simple.JSONObject

/**
 * The print jobs of a receipt printer; the answers to the page go through answerCode.
 */
interface PrinterController {
    fun init(data: JSONObject)

    fun printText(transport: Transport, data: JSONObject): Int

    fun printBitmap(bitmap: Bitmap, data: JSONObject): Int

    fun openCashbox(transport: Transport, data: JSONObject): Int

    fun loadLogo(logo: String): Int

    fun answerCode(errorCode: Int)
}
