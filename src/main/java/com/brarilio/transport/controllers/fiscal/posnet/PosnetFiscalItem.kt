package com.brarilio.transport.controllers.fiscal.posnet

import com.brarilio.transport.future.controlling.asDouble
import org.json.simple.JSONObject

/**
 * A receipt line from the web: name, tax group, unit price, count and discount (0 when absent).
 */
class PosnetFiscalItem(json: JSONObject) {
    val name: String = json["name"].toString()
    val tax: Any? = json["tax"]
    val price: Float = json["price"].asDouble().toFloat()
    val count: Float = json["count"].asDouble().toFloat()
    val discount: Float = (json["discount"] ?: 0).asDouble().toFloat()
}
