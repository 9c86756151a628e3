/*
 * The contract for device drivers. runAction handles a named action with JSON data and replies
 * through the Transport. runOnUi is false unless a driver overrides it, and onDestroy is an
 * optional teardown callback.
 */
package com.brarilio.transport.future.controlling

import com.brarilio.transport.Transport

import org.json.simple.JSONObject

interface IDriver
{
    val onDestroy: (() -> Unit)?

    val runOnUi: Boolean
        get() = false

    fun runAction(action: String, data: JSONObject, transport: Transport)
}
