/*
 * Turns key/value pairs into a JSONObject and forwards it to Transport.answer. finalAnswer passes
 * false and nonFinalAnswer passes true as the second argument. If a key repeats, toMap keeps the
 * last value.
 */
package com.brarilio.transport.future.controlling

import com.brarilio.transport.Transport

import org.json.simple.JSONObject

class DeviceListener(private val transport: Transport)
{
    fun finalAnswer(vararg data: Pair<String, Any?>)
    {
        transport.answer(JSONObject((data.toMap())), false)
    }

    fun nonFinalAnswer(vararg data: Pair<String, Any?>)
    {
        transport.answer(JSONObject((data.toMap())), true)
    }
}
