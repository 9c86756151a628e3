/*
 * Turns reader state changes into timed payment analytics events, one per transaction. The manager
 * keeps one ReaderStateObserver per reader tag in a map guarded by its own lock, and attaches each
 * observer to the reader's state on the shared events loop after releasing the lock. Each observer
 * records the wall-clock time at which a transaction first reaches the authorizing state, keyed by
 * transaction id. When that transaction is later approved or declined, the observer removes the
 * entry and dispatches a Herd event spanning from the recorded start to the current time. A
 * transaction that ends without an earlier authorizing state produces no event.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Herd
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager

class ReaderTransactionHerdAnalyticsReporter(
    private val analytics: Analytics,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    /**
     * Maps each tag to its observer; every read and write happens inside synchronized(this).
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun forget(tag: String) {
        // The entry is removed under the lock and detached outside it; for an unknown tag the
        // result is null and nothing is unregistered.
        val observer = synchronized(this) { observers.remove(tag) }
        observer?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        val observer = synchronized(this) {
            // A duplicate tag throws before a new observer is built, so the observer already
            // registered stays attached.
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            // Every timestamp for this reader's transactions comes from the platform clock.
            ReaderStateObserver(reader, analytics, Platform.clock).also { observers[tag] = it }
        }

        // From this point, state changes reach onNext on eventsLoop.
        observer.register(eventsLoop)
    }

    class ReaderStateObserver(
        private val reader: Reader,
        private val analytics: Analytics,
        private val clock: PlatformClock
    ) {

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(readerState: ReaderState) {
                // Any reader state other than these three is ignored.
                when (readerState) {
                    is TransactionReaderStates.Authorizing -> onAuthorizing(readerState)
                    is TransactionReaderStates.Approved -> onApproved(readerState)
                    is TransactionReaderStates.Declined -> onDeclined(readerState)
                }
            }
        }

        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }

        /**
         * Holds open transactions keyed by the string form of the transaction id; an entry leaves
         * only on approval or decline.
         */
        private val herd = mutableMapOf<String, HerdHolder>()

        private fun onApproved(readerState: TransactionReaderStates.Approved) {
            // remove both fetches and clears the entry, so a second Approved or Declined for the
            // same id dispatches nothing.
            val entryHolder = readerState.transaction.id.toString().let(herd::remove)
            if (entryHolder != null) {
                // For example, authorizing seen at wall time 1000 and approval at 3500 give an
                // event with start 1000 and end 3500, tagged with the stored entry mode.
                analytics.dispatch(
                    Herd.Event(
                        Herd.Type.Payment(entryHolder.entryMode),
                        entryHolder.start,
                        clock.currentWallTime,
                        Herd.Result.Success
                    )
                )
            }
        }

        private fun onAuthorizing(readerState: TransactionReaderStates.Authorizing) {
            val transactionId = readerState.transaction.id.toString()
            // Only the first Authorizing state for an id is recorded; repeats keep the earlier
            // start and entry mode.
            if (transactionId !in herd) {
                herd[transactionId] = HerdHolder(
                    start = clock.currentWallTime,
                    entryMode = readerState.transactionConfig.method.toEntryDescription()
                )
            }
        }


        private fun onDeclined(readerState: TransactionReaderStates.Declined) {
            val entryHolder = readerState.transaction.id.toString().let(herd::remove)
            if (entryHolder != null) {
                val reason = readerState.reason
                var errorDescription = reason.toReasonDescription()

                // A backend error with a non-null error has that error's string appended after a
                // single space to the reason description.
                if (reason is TransactionFailureReason.BackendError && reason.error != null) {
                    errorDescription += " ${reason.error}"
                }

                analytics.dispatch(
                    Herd.Event(
                        Herd.Type.Payment(entryHolder.entryMode),
                        entryHolder.start,
                        clock.currentWallTime,
                        Herd.Result.Failure(errorDescription)
                    )
                )
            }
        }

        /**
         * The when has no else branch, so every PaymentMethod needs a label here.
         */
        private fun PaymentMethod.toEntryDescription(): String {
            return when (this) {
                PaymentMethod.Chip -> "EMV"
                PaymentMethod.Swipe -> "MAGSTRIPE"
                PaymentMethod.Contactless -> "CONTACTLESS_EMV"
            }
        }


        /**
         * Start wall time and entry label of a transaction still awaiting its outcome.
         */
        class HerdHolder(val start: Long, val entryMode: String)
    }
}
