/*
 * Holds one receipt line whose marking and barcodes can be reassigned after creation.
 */
package com.brarilio.transport.controllers.fiscal

import org.json.simple.JSONArray

class UkrFiscalItem(
        val fullName: String,
        val name: String,
        val price: Double,
        val count: Double,
        val discout: Double,
        val tax: Int,
        val isWeightProduct: Boolean,
        var marking: JSONArray?,
        var barcodes: JSONArray?
) {
    /**
     * Rounds price × count to two decimals without the discount, so 0.1 × 3 × 100 rounds to 30,
     * giving 0.3.
     */
    val amount = Math.round(price * count * 100) / 100.0
}
