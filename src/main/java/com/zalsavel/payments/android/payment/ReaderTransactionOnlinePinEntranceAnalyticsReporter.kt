/*
 * Reports one analytics event when a reader's transaction enters online PIN entry. The manager
 * keeps one ReaderStateObserver per reader tag under a lock and attaches it to the reader's state
 * on the events loop. Each observer folds incoming reader states into a small State. An online PIN
 * entrance becomes TransactionWithOnlinePinEntrance, carrying the transaction and card entry mode,
 * and every other reader state resets the value to Initial. The mutate callback compares the old
 * and new values and dispatches a Gdp event only on the step into
 * TransactionWithOnlinePinEntrance.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import org.json.JSONObject

class ReaderTransactionOnlinePinEntranceAnalyticsReporter(
    private val analytics: Analytics,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    /**
     * Maps each tag to its observer; every access happens inside synchronized(this).
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun forget(tag: String) {
        // The observer is removed under the lock and detached outside it; an unknown tag does
        // nothing.
        val observer = synchronized(this) { observers.remove(tag) }
        observer?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        val observer = synchronized(this) {
            // A duplicate tag throws before any new observer is created.
            if (observers.containsKey(tag)) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            ReaderStateObserver(reader, analytics).also { observers[tag] = it }
        }

        observer.register(eventsLoop)
    }

    class ReaderStateObserver(private val reader: Reader, private val analytics: Analytics) {

        /**
         * Starts at Initial; mutate is passed to the state holder and takes the previous and next
         * value.
         */
        private val state = MutableState.create<State>(State.Initial, ::mutate)

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(readerState: ReaderState) {
                // Because any non-PIN reader state resets to Initial, a later online PIN entrance
                // on the same reader counts as a fresh entry and is reported again.
                state.update {
                    if (readerState is TransactionReaderStates.OnlinePinEntrance) {
                        readerState.reduce()
                    } else {
                        //TODO: does this behaviour feel right?
                        State.Initial
                    }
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
         * A new object is built on every update, but mutate checks only the type, so repeated
         * OnlinePinEntrance states cause no further dispatch.
         */
        fun TransactionReaderStates.OnlinePinEntrance.reduce(): State =
            State.TransactionWithOnlinePinEntrance(
                transaction = this.transaction,
                entryMode = this.stats.cardPresenceState.toCardEntryMode()
            )

        /**
         * Only swiped, contactless-read and inserted cards map to an entry mode; any other
         * presence state gives null.
         */
        fun CardPresenceState.toCardEntryMode(): CardEntryMode? {
            return when (this) {
                CardPresenceState.CardSwiped -> CardEntryMode.Magstripe
                CardPresenceState.CtlsCardRead -> CardEntryMode.Contactless
                CardPresenceState.CardInserted -> CardEntryMode.Chip
                else -> null
            }
        }

        internal fun mutate(old: State, new: State) {
            // Initial followed by TransactionWithOnlinePinEntrance dispatches;
            // TransactionWithOnlinePinEntrance followed by the same type does not, and any step
            // into Initial is silent.
            if (!(old is State.TransactionWithOnlinePinEntrance) && (new is State.TransactionWithOnlinePinEntrance)) {
                dispatch(JSONObject().apply {
                    put("paymentSessionId", new.transaction.id)
                    put("sdkVersion", BuildConfig.VERSION_NAME)
                    // A null entry mode leaves the entryMode key out of the payload.
                    new.entryMode?.let { put("entryMode", it) }
                })
            }
        }

        /**
         * Every event from this observer carries the same four fixed labels; only the payload
         * varies.
         */
        private fun dispatch(payload: JSONObject) {
            analytics.dispatch(
                Gdp.Event(
                "Payments",
                    "Card",
                    "Payment",
                "RequestedOnlinePin",
                payload
                ))
        }
    }

    /**
     * Initial means no online PIN entry is being tracked; the other case holds the transaction
     * that was reported.
     */
    sealed class State {
        object Initial : State()

        class TransactionWithOnlinePinEntrance(
            val transaction: TransactionInfo,
            val entryMode: CardEntryMode?
        ) : State()
    }
}
