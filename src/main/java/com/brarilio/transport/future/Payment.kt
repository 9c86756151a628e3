/*
 * Holds a payment's sum and type, read as text from the "sum" and "type" JSON fields.
 */
package com.brarilio.transport.future

import org.json.simple.JSONObject

class Payment private constructor(
        val sum: Float,
        val type: String) {

    constructor(payment: JSONObject) : this(
            payment["sum"].toString().toFloat(),
            payment["type"].toString())

}
