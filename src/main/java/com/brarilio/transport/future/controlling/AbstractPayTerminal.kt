/*
 * Base class for payment terminal drivers. runAction calls init, then maps the action name to
 * auth, payment, revert or cancel. This all runs on the caller's thread.
 */
package com.brarilio.transport.future.controlling

import com.brarilio.transport.Transport
import org.json.simple.JSONObject

abstract class AbstractPayTerminal : IDriver {

    abstract fun init(action: String, data: JSONObject, transport: Transport)

    override fun runAction(action: String, data: JSONObject,
                           transport: Transport) {
        init(action, data, transport)
        when (action) {
            "payTerminalAuth" -> {
                // A missing login or password is passed on as an empty string.
                auth((data["login"] ?: "").toString(), (data["password"] ?: "").toString())
            }
            "makePayment" -> {
                // A sum that is absent or cannot be parsed, for example "abc", becomes 0.0.
                val sum = data["sum"].toString().toDoubleOrNull() ?: 0.0
                makePayment(sum)
            }
            "revertPayment" -> {
                revertPayment()
            }
            "cancelPayment" -> {
                cancel()
            }
            else -> special(action, data, transport)
        }
    }

    abstract fun auth(login: String, password: String)

    abstract fun makePayment(sum: Double)

    abstract fun revertPayment()

    abstract fun cancel()

    private fun special(action: String, data: JSONObject, transport: Transport) {

    }

}
