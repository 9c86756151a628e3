/*
 * Lets terminal listeners release the shared pinpad first and then run their reporting action.
 */
package com.brarilio.transport.controllers.terminals.minipos.transactionListeners

import ua.tallerex.dio.minipos.pinpad.PinpadManager

abstract class AbstractTransactionListener {

    protected fun releaseAnd(action: () -> Unit) {
        PinpadManager.instance.release()
        action()
    }
}
