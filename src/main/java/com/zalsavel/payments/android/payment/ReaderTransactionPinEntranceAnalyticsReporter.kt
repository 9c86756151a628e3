/*
 * Reports a payment as aborted when a PIN entrance state shows that no card was presented. The
 * manager keeps one ReaderStateObserver per reader tag under a lock and attaches it to the
 * reader's state on the events loop. Each observer reduces reader states into State. A PIN
 * entrance whose card presence is NotPresented becomes CardNotPresented for that transaction, and
 * every other state leaves the current value unchanged. mutate dispatches a Gdp event on the step
 * from any other state into CardNotPresented.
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

class ReaderTransactionPinEntranceAnalyticsReporter(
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
         * Starts at Initial; mutate takes the previous and next value of this holder.
         */
        private val state = MutableState.create<State>(State.Initial, ::mutate)

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(readerState: ReaderState) {
                // Non-PIN reader states return the current value unchanged, so only reduce can
                // move the state.
                state.update {
                    if (readerState is TransactionReaderStates.PinEntrance) {
                        readerState.reduce(it)
                    } else {
                        //TODO: does this behaviour feel right?
                        it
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
         * The result is either CardNotPresented or the old value, so nothing returns to Initial.
         * Once CardNotPresented is reached, later values stay CardNotPresented.
         */
        fun TransactionReaderStates.PinEntrance.reduce(old: State): State =
            when (stats.cardPresenceState) {
                CardPresenceState.NotPresented -> State.CardNotPresented(transaction = this.transaction)
                else -> old
            }

        internal fun mutate(old: State, new: State) {
            // Fires only on the step into CardNotPresented; given the reduction above, that
            // happens at most once per observer.
            if (!(old is State.CardNotPresented) && (new is State.CardNotPresented)) {
                val reason = "CardNotPresent"

                dispatch(JSONObject().apply {
                    put("paymentSessionId", new.transaction.id)
                    // putOpt omits the reference key when the reference id is null.
                    putOpt("reference", new.transaction.reference.id)
                    put("amount", new.transaction.amount)
                    put("reason", reason)
                    put("sdkVersion", BuildConfig.VERSION_NAME)
                })
            }
        }

        /**
         * Wraps the payload in a Gdp event whose four labels are fixed for every abort report.
         */
        private fun dispatch(payload: JSONObject) {
            analytics.dispatch(
                Gdp.Event(
                    "Payments",
                    "Card",
                    "Background",
                    "AbortedPayment",
                    payload
                )
            )
        }
    }

    /**
     * Stays Initial until the first PIN entrance state without a presented card.
     */
    sealed class State {
        object Initial : State()

        class CardNotPresented(
            val transaction: TransactionInfo
        ) : State()
    }
}
