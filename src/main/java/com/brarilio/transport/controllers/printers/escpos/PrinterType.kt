/*
 * Maps printer names to a PrinterType by case-insensitive prefix.
 */
package com.brarilio.transport.controllers.printers.escpos

import java.util.Locale

enum class PrinterType {
    Sam4s,
    PosTechnology,
    SunMi,
    Other
}

/**
 * "PT-210" gives PosTechnology; any unmatched name, "sunmi" included, gives Other.
 */
fun printerTypeOf(name: String): PrinterType {
    val nameLoverCase = name.lowercase(Locale.US)
    return when {
        nameLoverCase.startsWith("sam4s") -> PrinterType.Sam4s
        nameLoverCase.startsWith("pt") -> PrinterType.PosTechnology
        else -> PrinterType.Other
    }
}
