/*
 * Turns loosely typed QR settings from request data into Int parameters, using asInt with a
 * per-printer default when a value is not usable.
 */
package com.brarilio.transport.controllers.printers

import com.brarilio.transport.future.controlling.asInt

abstract class QRHelper {
    internal fun qrModel(model: Any?, defaultModel: Int): Int = model.asInt(defaultValue = defaultModel)

    internal fun qrCorrectionLevel(level: Any?, defaultLevel: Int): Int = level.asInt(defaultValue = defaultLevel)

    /**
     * Paper width itself defaults to 80 before it picks the default size.
     */
    fun qrSize(size: Any?, paperWidth: Any?): Int = size.asInt(
            defaultValue = qrCodeSizeForPaperWidth(paperWidth.asInt(defaultValue = 80))
    )

    /**
     * Example: width 50 gives 6, 58 gives 8, 80 or a negative width falls to else and gives 10.
     */
    private fun qrCodeSizeForPaperWidth(width: Int): Int = when (width) {
        in 0..51 -> 6
        in 52..59 -> 8
        else -> 10
    }

    /**
     * The two printer objects differ only in the default model and correction level they pass in.
     */
    object EscPos : QRHelper() {
        fun qrModel(model: Any?): Int {
            return qrModel(model, 50)
        }

        fun correctionLevel(level: Any?): Int {
            return qrCorrectionLevel(level, 48)
        }
    }

    object Epson : QRHelper() {
        fun qrModel(model: Any?): Int {
            return qrModel(model, 3)
        }

        fun correctionLevel(level: Any?): Int {
            return qrCorrectionLevel(level, 9)
        }
    }
}
