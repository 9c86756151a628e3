/*
 * Watches the state of Datecs readers and, when a reader reports a message for a transaction, sets
 * that transaction's card entry status and tells the reader to continue. register creates one
 * ReaderStateObserver per tag under the object's lock and attaches it to the reader after the lock
 * is released; forget removes the observer and detaches it. Registering a tag twice throws, and
 * other reader models are ignored.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.CardEntryStatus
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState

internal class TransactionPaymentMessagesManagerImpl(private val eventsLoop: EventsLoop) : TransactionPaymentMessagesManager {

    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun forget(tag: String) {
        // The map entry is removed under the lock and the observer detached outside it; an unknown
        // tag does nothing because of the safe call.
        synchronized(this) { observers.remove(tag) }?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {

        // Other models return without storing anything, so a later forget for their tag has
        // nothing to remove.
        if (
            model != ReaderModel.DatecsTouchV1 &&
            model != ReaderModel.DatecsV2 &&
            model != ReaderModel.DatecsV1
        ) {
            return
        }

        synchronized(this) {

            if (tag in observers.keys) {
                throw AssertionError("Reader with tag '$tag' already registered")
            } else {
                // The block's value is the new observer, so its register call runs after the lock
                // is released.
                ReaderStateObserver(
                    reader,
                    eventsLoop
                ).also {
                    observers[tag] = it
                }
            }

        }.register()
    }

    class ReaderStateObserver(private val reader: Reader, private val eventsLoop: EventsLoop) {

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // Only MessageFromReader states are acted on; every other reader state is passed
                // over.
                if (state is TransactionPaymentMessagesManager.State.MessageFromReader) {
                    onMessageFromReader(state)
                }
            }
        }

        private fun onMessageFromReader(state: TransactionPaymentMessagesManager.State.MessageFromReader) {

            // Each message type maps to a card entry status, and the result of mutate becomes the
            // payload of ContinueTransaction.
            val info = when (state.message) {
                TransactionPaymentMessagesManager.MessageType.InsertCard -> state.transaction.mutate(CardEntryStatus.PresentChip)
                TransactionPaymentMessagesManager.MessageType.UseAnotherCard -> state.transaction.mutate(CardEntryStatus.TryAnotherCard)
                TransactionPaymentMessagesManager.MessageType.OnDeviceCVMRequired -> state.transaction.mutate(CardEntryStatus.OnDeviceCVMRequired)
            }

            reader.command(TransactionPaymentMessagesManager.Command.ContinueTransaction(info))
        }

        /**
         * register and unregister use the same observer instance, so unregister detaches exactly
         * what register attached.
         */
        fun register() = reader.state.addObserver(readerStateObserver, eventsLoop)
        fun unregister() = reader.state.removeObserver(readerStateObserver)
    }
}
