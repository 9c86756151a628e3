/*
 * Shows a purchase-aborted message on a reader after a decline, then completes the transaction two
 * seconds after the reader reports the message as shown. The manager keeps one observer per tag in
 * an insertion-ordered map guarded by its own lock. Register creates an observer and subscribes it
 * to the reader's state on the events loop, and forget removes and unsubscribes it. Each observer
 * sends the show command on a decline, schedules completion when the message is shown, and cancels
 * that pending completion if the reader disconnects or sleeps.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.Translations
import java.util.concurrent.TimeUnit

class PaymentCanceledMessageManager(
        private val translations: Translations,
        private val eventsLoop: EventsLoop
) : ReaderStateManager {

    private val observers = linkedMapOf<String, ReaderStateObserver>()

    override fun forget(tag: String) {
        // Only the map removal runs under the lock; unregister runs after it is released, and an
        // unknown tag yields null, so nothing is unsubscribed.
        synchronized(this) { observers.remove(tag) }?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Only the duplicate check and insertion are locked; subscribing the new observer happens
        // after the lock is released.
        synchronized(this) {
            // A duplicate tag throws before any observer is built, so the existing observer keeps
            // its subscription.
            if (observers.containsKey(tag)) throw AssertionError("Reader with tag '$tag' already registered")
            ReaderStateObserver(tag, reader, translations, eventsLoop).also { observers[tag] = it }
        }.register()
    }

    class ReaderStateObserver(
            tag: String,
            private val reader: Reader,
            private val translations: Translations,
            private val eventsLoop: EventsLoop
    ) {
        /**
         * Scoping the task tag per reader means scheduling or cancelling touches only this
         * reader's pending completion, e.g. tag "r1" gives "payment_canceled_message_r1".
         */
        private val taskTag = "payment_canceled_message_$tag"

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // Any state not matched here is ignored.
                when (state) {
                    is ReaderState.Disconnected,
                    is ReaderState.Sleeping -> onDisconnected()
                    is TransactionReaderStates.Declined -> onDeclined(state)
                    is PaymentCanceledMessageState.PaymentCanceledMessageShown -> onShowingPaymentCanceledMessage(state)
                }
            }
        }

        private fun onDeclined(state: TransactionReaderStates.Declined) {
            // The message text uses the account's locale, unlike the validator's amount messages,
            // which use the device locale.
            val description = translations.translate(Translations.LocaleSource.Account, R.string.reader_display_purchase_aborted)
            reader.command(PaymentCanceledMessageCommand.ShowPaymentCanceledMessage(state.transaction.id, description))
        }

        private fun onDisconnected() {
            // Dropping the scheduled task means a reader that disconnects or sleeps within two
            // seconds of showing the message is never sent Complete.
            eventsLoop.cancel(taskTag)
        }

        private fun onShowingPaymentCanceledMessage(state: PaymentCanceledMessageState.PaymentCanceledMessageShown) {
            // Completes the transaction once the message has been shown for a while
            eventsLoop.schedule(taskTag, 2L, TimeUnit.SECONDS) {
                reader.command(TransactionReaderCommands.Complete(state.transaction.id))
            }
        }

        fun register() {
            // State callbacks arrive on eventsLoop, the same loop that runs the scheduled
            // completion.
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }
    }
}
