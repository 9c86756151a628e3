/*
 * Turns one JSON line item into a UkrFiscalItem. It converts the name with nameConverter, cuts a
 * short copy to MAX_NAME_LEN, lowers the tax index by one (1 becomes 0) and derives the weight
 * flag from the count's form.
 */
package com.brarilio.transport.future.controlling.ua

import com.brarilio.transport.controllers.fiscal.UkrFiscalItem
import com.brarilio.transport.controllers.fiscal.maria.special.Ukr866Converter
import com.brarilio.transport.future.controlling.asDouble
import com.brarilio.transport.future.controlling.asInt
import com.brarilio.transport.future.controlling.maybeInt
import org.json.simple.JSONArray
import org.json.simple.JSONObject
import kotlin.math.min

@ExperimentalUnsignedTypes
class UkrFiscalItemParser(maxNameLen: Int, private val nameConverter: Ukr866Converter) {
    private val MAX_NAME_LEN = maxNameLen

    /**
     * A count that maybeInt reads, such as 3, gives (3.0, false). Otherwise asDouble is used and
     * the item counts as weighed, so 1.25 gives (1.25, true).
     */
    private fun parseCountAndAndIsWeightProduct(jsonCount: Any?) =
        jsonCount.maybeInt()?.run { toDouble() to false } ?: (jsonCount.asDouble() to true)

    fun parse(json: JSONObject) = with(parseCountAndAndIsWeightProduct(json["count"])) {
        val jsonName = "${json["name"]}"
        val name866 = nameConverter.convertTo866(jsonName)
        UkrFiscalItem(
            name866, name866.substring(0, min(name866.length, MAX_NAME_LEN)),
            json["price"].asDouble(), first, json["discount"].asDouble(), json["tax"].asInt(0) - 1, second,
            json["marking"] as? JSONArray, json["barcodes"] as? JSONArray
        )
    }
}
