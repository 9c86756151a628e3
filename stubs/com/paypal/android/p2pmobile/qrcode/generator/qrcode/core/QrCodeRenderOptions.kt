// Stand-in for PayPal's QR-code generator library (not served): the render options it takes.
package com.paypal.android.p2pmobile.qrcode.generator.qrcode.core

import android.graphics.Bitmap

/** [width] in pixels; colours as ARGB ints. */
class QrCodeRenderOptions(
    val codeText: String,
    val width: Int,
    val darkColor: Int,
    val lightColor: Int,
    val logoConfig: LogoConfig? = null
)

/** A logo drawn in the middle of the code. */
class LogoConfig(val bitmap: Bitmap)
