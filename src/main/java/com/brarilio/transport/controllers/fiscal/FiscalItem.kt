/*
 * Models one fiscal receipt line parsed from request JSON and derives its amount as price times
 * count rounded to two decimals, using integer arithmetic.
 */
package com.brarilio.transport.controllers.fiscal

import com.brarilio.transport.future.controlling.asBoolean
import com.brarilio.transport.future.controlling.asDouble
import com.brarilio.transport.future.controlling.asInt
import org.json.simple.JSONObject
import kotlin.math.roundToLong

class FiscalItem private constructor(
    val name: String,
    val price: Double,
    val count: Double,
    val discount: Double,
    val tax: String,
    val charSubjCalc: Int,
    val isWeightProduct: Boolean,
    val marking: JSONObject?
) {
    /**
     * Discount is not subtracted from amount.
     */
    val amount: Double
    init {
        // roundToLong throws when price or count is NaN.
        val newPrice = price * 100
        val intPrice = newPrice.roundToLong()

        val newCount = count * 1000
        val intCount = newCount.roundToLong()

        // count тоже переводим в целое (умножив на 1000 и округлив),
        // чтобы перемножать целые числа без погрешности double,
        // после чего делим на 1000, вернув разрядность обратно к 2
        var am = (intPrice * intCount).toDouble()
        // Example: price 12.34 and count 1.5 give 1234 × 1500 = 1851000, which divided by 1000 is
        // 1851.0, so amount is 18.51.
        am /= 1000
        amount = am.roundToLong() / 100.0
    }

    /**
     * Throws when name or tax is missing or is not a string, while marking becomes null unless it
     * is a JSON object.
     */
    constructor(json: JSONObject): this(
        json["name"] as String,
        json["price"].asDouble(),
        json["count"].asDouble(),
        json["discount"].asDouble(),
        json["tax"] as String,
        json["taxItemType"].asInt(0, 1),
        json["isWeight"].asBoolean(),
        json["marking"] as? JSONObject
    )
}
