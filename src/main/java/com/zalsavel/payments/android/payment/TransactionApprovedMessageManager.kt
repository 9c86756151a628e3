/*
 * Drives the reader's approved-message step after a payment is approved. The manager keeps one
 * ReaderStateObserver per tag in a map guarded by its own lock. register creates and starts an
 * observer and forget removes and stops it, so a tag must be forgotten before it can be registered
 * again. Each observer watches its reader's state. On Approved it either completes at once, marks
 * the message shown, or asks the reader to show a translated message. On ShowingApprovedMessage it
 * schedules a delayed SetApprovedMessageShown command under a task tag, and a disconnect or sleep
 * cancels that task.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.PaymentMethod.Contactless
import com.zalsavel.payments.android.payment.TransactionApprovedMessageCommand.SetApprovedMessageShown
import com.zalsavel.payments.android.payment.TransactionApprovedMessageCommand.ShowApprovedMessage
import com.zalsavel.payments.android.payment.TransactionApprovedMessageState.ShowingApprovedMessage
import com.zalsavel.payments.android.payment.TransactionReaderCommands.Complete
import com.zalsavel.payments.android.payment.TransactionReaderStates.Approved
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderState.Disconnected
import com.zalsavel.payments.android.readers.core.ReaderState.Sleeping
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.Translations.LocaleSource
import java.util.concurrent.TimeUnit

internal class TransactionApprovedMessageManager(private val translations: Translations, private val eventsLoop: EventsLoop) : ReaderStateManager {

    class ReaderStateObserver(tag: String, private val readerModel: ReaderModel, private val reader: Reader, private val translations: Translations, private val eventsLoop: EventsLoop) {

        /**
         * The tag is made per reader, so cancel and schedule on the shared loop touch only this
         * reader's delayed task.
         */
        private val taskTag = "completed_message_$tag"

        fun register() = reader.state.addObserver(readerStateObserver, eventsLoop)

        fun unregister() = reader.state.removeObserver(readerStateObserver)

        /**
         * Cancels any pending confirmation, so no SetApprovedMessageShown is sent to a reader that
         * has disconnected or gone to sleep.
         */
        private fun onDisconnected() {
            eventsLoop.cancel(taskTag)
        }

        private fun onShowingApprovedMessage(state: TransactionApprovedMessageState.ShowingApprovedMessage) {
            // The DatecsTouchV1 keeps the approved message on screen longer
            val timeout = when (readerModel) {
                // Delay in milliseconds before confirming: 2500 for the model named on this line
                // and 1500 for any other.
                ReaderModel.DatecsTouchV1 -> 2500L
                else -> 1500L
            }
            // Scheduled under taskTag so that onDisconnected can cancel it if the reader drops
            // before the delay ends.
            eventsLoop.schedule(taskTag, timeout, TimeUnit.MILLISECONDS) { reader.command(SetApprovedMessageShown(state.transaction.id)) }
        }

        private fun onTransactionApproved(state: Approved) {
            // A detached transaction skips the message step and goes straight to Complete.
            if (state.isDetachedFromReader) {
                reader.command(Complete(state.transaction.id))
                return
            }
            // Non-contactless payments on other models are marked shown at once, with nothing
            // displayed. Contactless payments, and every payment on the model above, show the
            // translated approval text instead.
            if (state.transactionConfig.method != Contactless && readerModel != ReaderModel.DatecsTouchV1) {
                reader.command(SetApprovedMessageShown(state.transaction.id))
            } else {
                val approvedMsg = translations.translate(
                        LocaleSource.Account,
                        R.string.reader_display_purchase_approved_no_card
                )
                reader.command(ShowApprovedMessage(state.transaction.id, approvedMsg))
            }
        }

        /**
         * Initialized during construction, before register can be called, so addObserver never
         * receives an uninitialized value.
         */
        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(newState: ReaderState) {
                when (newState) {
                    is Disconnected,
                    is Sleeping -> onDisconnected()
                    is Approved -> onTransactionApproved(newState)
                    is ShowingApprovedMessage -> onShowingApprovedMessage(newState)
                    else -> {
                    }
                }
            }
        }

    }

    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun forget(tag: String) {
        // The entry is removed under the lock and unregistered after the lock is released. An
        // unknown tag yields null, and nothing happens.
        synchronized(this) {
            observers.remove(tag)
        }?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        synchronized(this) {
            // A duplicate tag throws AssertionError before anything is created, leaving the
            // existing observer in place.
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            // The observer is created and stored inside the lock, and run calls its register
            // outside the lock.
            ReaderStateObserver(tag, model, reader, translations, eventsLoop)
                    .apply { observers[tag] = this }
        }.run { register() }
    }

}
