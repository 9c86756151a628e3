/*
 * Turns a miniPOS reverse outcome into one final answer to the device listener, releasing the
 * pinpad first; success carries only a true flag, while failure carries error code 1 and the
 * reason text.
 */
package com.brarilio.transport.controllers.terminals.minipos.transactionListeners

import com.brarilio.transport.future.controlling.DeviceListener

import ua.tallerex.dio.minipos.interfaces.MiniPosReverseListener

class ReverseTransactionListener(private val listener: DeviceListener): AbstractTransactionListener(), MiniPosReverseListener{


    override fun onSuccess() {
        releaseAnd {
            listener.finalAnswer(
                "success" to true
            )
        }
    }

    override fun onFailure(reason: String) {
        releaseAnd {
            listener.finalAnswer(
                "success" to false,
                "error_code" to 1,
                "error_text" to reason
            )
        }
    }
}
