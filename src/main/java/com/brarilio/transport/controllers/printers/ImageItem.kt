/*
 * Carries one print request through bitmap processing; finalBitmap is held inside an Optional, so
 * assigning it, even to null, makes hasBitmap true.
 */
package com.brarilio.transport.controllers.printers

import android.graphics.Bitmap
import com.brarilio.transport.Transport
import com.brarilio.transport.future.Optional
import org.json.simple.JSONObject

class ImageItem(val controller: PrinterController, val data: JSONObject, val transport: Transport) {
    var bitmapIsPrinted = false
    private var optionalBitmap: Optional<Bitmap>? = null

    var finalBitmap: Bitmap?
            get() = optionalBitmap?.value
            set(value) {
                optionalBitmap = Optional(value)
            }

    fun hasBitmap(): Boolean = optionalBitmap != null

}
