/*
 * Renders a payment QR code bitmap for a text payload through CodeGeneratorImpl, with the logoRes
 * drawable as the logo and fixed dark and light colours from resources. create returns the held
 * qrCode bitmap whenever it is non-null and otherwise builds a new one. release recycles that held
 * bitmap and clears it.
 */
package com.zalsavel.android.qrc.ui.payment

import android.content.Context
import android.graphics.Bitmap
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.drawable.toBitmap
import com.zalsavel.android.qrc.sdk.api.R
import com.paypal.android.p2pmobile.qrcode.generator.CodeGeneratorImpl
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.LogoConfig
import com.paypal.android.p2pmobile.qrcode.generator.qrcode.core.QrCodeRenderOptions

/**
 * A small class for generating the payment qr code with the given logo.
 * Returns the stored qr code instead, if one is set.
 */
abstract class CachedQrCodeGenerator(private val context: Context,
                                     private val logoRes: Int) {

    /**
     * Held bitmap that create returns unchanged while non-null; release recycles it and resets it
     * to null.
     */
    private var qrCode: Bitmap? = null

    private val codeGenerator: CodeGeneratorImpl = CodeGeneratorImpl()

    fun create(payload: String, sizeInPixels: Int): Bitmap? {
        val cache = qrCode
        if (cache != null) {
            return cache
        }
        val qrCodeLogoSize = context.resources.getDimensionPixelSize(R.dimen.qrc_payment_qrc_code_logo_size)

        // Only the width is passed, so the logo bitmap is qrc_payment_qrc_code_logo_size wide
        // while its height stays the drawable's intrinsic height.
        val bitmap: Bitmap? =
            ResourcesCompat.getDrawable(context.resources, logoRes, null)
                ?.toBitmap(qrCodeLogoSize)
        if (bitmap != null) {
            val foreground = ContextCompat.getColor(context, R.color.black)
            val background = ContextCompat.getColor(context, R.color.silicon00)
            val qrCodeRenderOptions =
                QrCodeRenderOptions(
                    codeText = payload,
                    width = sizeInPixels,
                    darkColor = foreground,
                    lightColor = background,
                    logoConfig = LogoConfig(bitmap = bitmap)
                )
            return codeGenerator.generate(qrCodeRenderOptions)
        }
        // Reached when the logo drawable lookup yields null, so no code is generated without a
        // logo.
        return null
    }

    fun release() {
        qrCode?.recycle()
        qrCode = null
    }
}
