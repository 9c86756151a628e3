/*
 * Declares the reader-facing contract of the Datecs payment start: two reader states carrying card
 * data, four commands, and a factory. TransactionConfirmed and TransactionCanceled add no members
 * to CardData, so a consumer can tell them apart only by their type. RequestAuth and
 * RequestValidation also have the same fields and differ only by class. The companion's invoke
 * builds DatecsTransactionsInitializerImpl from the network, a Calendar factory, translations, the
 * events loop and the user profile state.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.PaymentMethod
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.TransactionsInitializer
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.Translations
import java.util.Calendar
import java.util.UUID

/**
 * Starts a payment on a Datecs reader with the reader's INIT_TRANSACTION command and hands the
 * card data it answers with to the authorisation (confirmed) or validation (canceled) step.
 */
interface DatecsTransactionsInitializer : TransactionsInitializer {
    interface State {
        /** What the reader sent about the card: the backend [context], descriptors, path and its [response]. */
        interface CardData : TransactionReaderStates {
            val context: String
            val descriptors: List<ByteArray>
            val method: PaymentMethod
            val response: List<ByteArray>
        }

        interface TransactionConfirmed : CardData

        interface TransactionCanceled : CardData
    }

    sealed class Command : ReaderCommand {
        /**
         * Prints only the prefix and the class name, e.g.
         * "DatecsTransactionsInitializer.RequestAuth", so a logged command shows none of its ids,
         * config or card bytes.
         */
        override fun toString(): String = "DatecsTransactionsInitializer.${javaClass.simpleName}"

        /**
         * Holds the command as a builder rather than finished bytes, next to the cardReaderKey
         * string.
         */
        class RunCommand(val command: ParametrisedCommand.Builder, val cardReaderKey: String) : Command()

        class Failed(val reason: TransactionFailureReason) : Command()

        class RequestAuth(val transactionId: UUID, val config: TransactionConfig, val response: List<ByteArray>) : Command()

        class RequestValidation(val transactionId: UUID, val config: TransactionConfig, val response: List<ByteArray>) : Command()
    }

    companion object {
        /**
         * Being internal, this factory can be called as DatecsTransactionsInitializer(...) only
         * inside this module; the Calendar is supplied as a function, not as one instance.
         */
        internal operator fun invoke(
            network: Network,
            calendarFactory: () -> Calendar,
            translations: Translations,
            eventsLoop: EventsLoop,
            profile: com.zalsavel.android.commons.state.State<UserConfig?>
        ): DatecsTransactionsInitializer = DatecsTransactionsInitializerImpl(network, calendarFactory, translations, eventsLoop, profile)
    }
}
