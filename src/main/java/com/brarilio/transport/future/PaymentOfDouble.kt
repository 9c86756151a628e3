/*
 * Holds a payment whose JSON "sum" is read through asDouble and rounded to cents, with "type" kept
 * as text.
 */
package com.brarilio.transport.future

import com.brarilio.transport.future.controlling.asDouble
import org.json.simple.JSONObject
import kotlin.math.roundToLong

class PaymentOfDouble private constructor(
        val sum: Double,
        val type: String) {

    companion object{
        // Rounds to four decimals first, then to two
        fun round(sum: Double): Double{
            // Double rounding can differ from a single rounding: 2.344999 becomes 23450, then
            // 234.5 rounds to 235, giving 2.35 instead of 2.34.
            return ((sum * 10000).roundToLong().toDouble() / 100).roundToLong() / 100.0
        }
    }

    constructor(payment: JSONObject) : this(
            round(payment["sum"].asDouble()),
            payment["type"].toString())

}
