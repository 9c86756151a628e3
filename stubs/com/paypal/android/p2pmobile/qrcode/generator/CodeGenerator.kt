// Stand-in for PayPal's QR-code generator library (not served): draws the QR code with ZXing.
package com.paypal.android.p2pmobile.qrcode.generator

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.qrcode.QRCodeWriter
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.QrCodeRenderOptions

interface CodeGenerator {
    /** A square bitmap of the QR code, or null when the text can't be encoded. */
    fun generate(options: QrCodeRenderOptions): Bitmap?
}

class CodeGeneratorImpl : CodeGenerator {

    override fun generate(options: QrCodeRenderOptions): Bitmap? {
        if (options.width <= 0) return null
        val matrix = try {
            // High error correction keeps the code readable under a centred logo.
            QRCodeWriter().encode(
                options.codeText, BarcodeFormat.QR_CODE, options.width, options.width,
                mapOf(EncodeHintType.ERROR_CORRECTION to ErrorCorrectionLevel.H, EncodeHintType.MARGIN to 1)
            )
        } catch (e: WriterException) {
            return null
        }
        val pixels = IntArray(matrix.width * matrix.height)
        for (y in 0 until matrix.height) {
            for (x in 0 until matrix.width) {
                pixels[y * matrix.width + x] = if (matrix[x, y]) options.darkColor else options.lightColor
            }
        }
        val bitmap = Bitmap.createBitmap(pixels, matrix.width, matrix.height, Bitmap.Config.ARGB_8888)
            .copy(Bitmap.Config.ARGB_8888, true)
        options.logoConfig?.bitmap?.let { logo ->
            // The logo covers at most a fifth of the code, centred.
            val size = minOf(bitmap.width / 5, maxOf(logo.width, logo.height))
            val left = (bitmap.width - size) / 2
            val top = (bitmap.height - size) / 2
            Canvas(bitmap).drawBitmap(logo, null, Rect(left, top, left + size, top + size), Paint(Paint.FILTER_BITMAP_FLAG))
        }
        return bitmap
    }
}
