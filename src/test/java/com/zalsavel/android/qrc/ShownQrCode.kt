package com.zalsavel.android.qrc

import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import com.google.zxing.BinaryBitmap
import com.google.zxing.DecodeHintType
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader

/** The bitmap the view shows, null until one is drawn. */
internal fun ImageView.bitmap() = (drawable as? BitmapDrawable)?.bitmap

/** The text of the QR code the view shows, read as the pure code the app draws: a search for its finder patterns failed for some payloads, the logo in its middle being in the way. */
internal fun ImageView.qrText(): String {
    val image = bitmap()!!
    val pixels = IntArray(image.width * image.height).also { image.getPixels(it, 0, image.width, 0, 0, image.width, image.height) }
    return QRCodeReader().decode(BinaryBitmap(HybridBinarizer(RGBLuminanceSource(image.width, image.height, pixels))), mapOf(DecodeHintType.PURE_BARCODE to true)).text
}
