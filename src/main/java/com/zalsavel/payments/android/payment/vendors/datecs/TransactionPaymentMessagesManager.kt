/*
 * Declares the three card prompts a reader can raise, the reader state that carries one of them,
 * and the ContinueTransaction command that carries a TransactionInfo. The companion's invoke
 * builds TransactionPaymentMessagesManagerImpl on the given events loop.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderStateManager

/** Turns the reader's card messages (insert card, use another card…) into the payment's card entry status. */
interface TransactionPaymentMessagesManager : ReaderStateManager {
    enum class MessageType {
        InsertCard,
        UseAnotherCard,
        OnDeviceCVMRequired
    }

    interface State {
        interface MessageFromReader : TransactionReaderStates {
            val message: MessageType
        }
    }

    sealed class Command : ReaderCommand {
        class ContinueTransaction(val transaction: TransactionInfo) : Command() {
            /**
             * A fixed string, so logging this command never prints the transaction it carries.
             */
            override fun toString(): String = "TransactionPaymentMessagesManager.ContinueTransaction"
        }
    }

    companion object {
        operator fun invoke(eventsLoop: EventsLoop): TransactionPaymentMessagesManager = TransactionPaymentMessagesManagerImpl(eventsLoop)
    }
}
