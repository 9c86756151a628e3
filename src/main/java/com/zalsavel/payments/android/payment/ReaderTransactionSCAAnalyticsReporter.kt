/*
 * Turns each registered reader's state stream into analytics events about transactions whose card
 * entry status is ScaChallenge. The reporter keeps one ReaderStateObserver per tag. register
 * builds the observer under a lock and subscribes it on the events loop, and forget removes and
 * unsubscribes it. Each observer folds incoming reader states through the reduce overloads into a
 * small State machine. mutate is passed as the MutableState callback with the old and new values,
 * and it sends Initiated, Failed or Completed SCA events when specific transitions occur.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.payment.CardEntryStatus.ScaChallenge
import com.zalsavel.payments.android.payment.TransactionReaderStates.Approved
import com.zalsavel.payments.android.payment.TransactionReaderStates.Declined
import com.zalsavel.payments.android.payment.TransactionsInitializer.State.Initialized
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import org.json.JSONObject

class ReaderTransactionSCAAnalyticsReporter(private val analytics: Analytics, private val eventsLoop: EventsLoop) :
    ReaderStateManager {
    /**
     * Keyed by the tag given to register and guarded by synchronized(this) in both register and
     * forget.
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    class ReaderStateObserver(private val reader: Reader, private val analytics: Analytics) {
        // Every event carries the SDK version next to the caller's fields and goes out under the
        // Payments, SCA and Background labels, with the action as its name.
        private fun dispatch(action: String, payload: JSONObject) {
            payload.put("sdkVersion", BuildConfig.VERSION_NAME)
            analytics.dispatch(Gdp.Event("Payments", "SCA", "Background", action, payload))
        }

        private val readerStateObserver = object : StateObserver<ReaderState> {
            // InTransaction keeps the current state, so intermediate reader states don't drop the
            // tracked transaction. Any state other than the three handled ones resets the machine
            // to Initial.
            override fun onNext(readerState: ReaderState) {
                state.update { current ->
                    when (readerState) {
                        is Initialized -> {
                            reduce(current, readerState)
                        }
                        is Approved -> {
                            reduce(current, readerState)
                        }
                        is Declined -> {
                            reduce(current, readerState)
                        }
                        is ReaderState.InTransaction -> {
                            current
                        }
                        else -> {
                            State.Initial
                        }
                    }
                }
            }

        }

        // From Initial, a decline is kept only when the challenge happened. From
        // TransactionInitiated or ExtraVerificationInitiated, every decline moves to Declined.
        // From Approved or Declined, the state stays. mutate reports a failure only when the
        // previous state is ExtraVerificationInitiated.
        fun reduce(
            current: State,
            declined: Declined
        ): State {
            return when (current) {
                is State.Initial -> {
                    // A decline seen without a prior initialization is only tracked when SCA was required
                    if (declined.transaction.cardEntryStatus == ScaChallenge) {
                        State.TransactionWithExtraVerificationDeclined(declined.transaction, declined.reason)
                    } else {
                        current
                    }
                }
                is State.TransactionWithExtraVerificationInitiated -> {
                    State.TransactionWithExtraVerificationDeclined(declined.transaction, declined.reason)
                }
                is State.TransactionInitiated -> {
                    State.TransactionWithExtraVerificationDeclined(declined.transaction, declined.reason)
                }
                else -> current
            }
        }


        fun reduce(
            current: State,
            approved: Approved
        ): State {
            // An approval is recorded only for ScaChallenge transactions, whatever the current
            // state is. Other approvals leave the state unchanged.
            return if (approved.transaction.cardEntryStatus == ScaChallenge) {
                State.TransactionWithExtraVerificationApproved(approved.transaction)
            } else {
                current
            }
        }

        fun reduce(
            current: State,
            readerState: Initialized
        ): State {
            // Example: an Initialized state without a challenge moves Initial to
            // TransactionInitiated. A later Initialized with ScaChallenge upgrades it to
            // ExtraVerificationInitiated, which further Initialized states leave alone. From
            // Approved or Declined, an Initialized state only resets to Initial rather than
            // starting a new transaction.
            return when (current) {
                is State.Initial -> {
                    if (readerState.transaction.cardEntryStatus == ScaChallenge) {
                        State.TransactionWithExtraVerificationInitiated(readerState.transaction)
                    } else {
                        State.TransactionInitiated(readerState.transaction)
                    }
                }
                is State.TransactionInitiated -> {
                    if (readerState.transaction.cardEntryStatus == ScaChallenge) {
                        State.TransactionWithExtraVerificationInitiated(readerState.transaction)
                    } else {
                        current
                    }
                }
                is State.TransactionWithExtraVerificationInitiated -> {
                    current
                }
                else -> {
                    State.Initial
                }
            }
        }


        internal fun mutate(oldState: State, newState: State) {
            // Example: TransactionInitiated with id 7 followed by ExtraVerificationInitiated with
            // id 7 sends InitiatedSCATransaction with paymentSessionId 7. If the ids differ,
            // nothing is sent. Reaching ExtraVerificationInitiated straight from Initial also
            // sends no Initiated event.
            if (oldState is State.TransactionInitiated
                && newState is State.TransactionWithExtraVerificationInitiated
                && oldState.transaction.id == newState.transaction.id
            ) {
                val payload = JSONObject()
                payload.put("paymentSessionId", newState.transaction.id)
                dispatch("InitiatedSCATransaction", payload)
            }

            // Failure is reported only when leaving ExtraVerificationInitiated. The reason is sent
            // as its toReasonDescription text.
            if (oldState is State.TransactionWithExtraVerificationInitiated
                && newState is State.TransactionWithExtraVerificationDeclined
            ) {
                val payload = JSONObject()
                payload.put("paymentSessionId", newState.transaction.id)
                payload.put("reason", newState.reason.toReasonDescription())
                dispatch("FailedSCATransaction", payload)
            }

            // Completion is reported only for an approval that follows ExtraVerificationInitiated.
            // An approval arriving from any other state changes the state silently.
            if (oldState is State.TransactionWithExtraVerificationInitiated && newState is State.TransactionWithExtraVerificationApproved) {
                val payload = JSONObject()
                payload.put("paymentSessionId", newState.transaction.id)
                dispatch("CompletedSCATransaction", payload)
            }
        }

        // Declared after readerStateObserver but read only inside onNext, which cannot run until
        // register subscribes the fully constructed observer.
        private val state: MutableState<State> = MutableState.create(State.Initial) { old: State, new: State ->
            mutate(old, new)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }

        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

    }

    sealed class State {
        object Initial : State()
        class TransactionInitiated(val transaction: TransactionInfo) : State()
        class TransactionWithExtraVerificationInitiated(val transaction: TransactionInfo) : State()
        class TransactionWithExtraVerificationApproved(val transaction: TransactionInfo) : State()
        class TransactionWithExtraVerificationDeclined(val transaction: TransactionInfo, val reason: TransactionFailureReason) :
            State()
    }


    override fun forget(tag: String) {
        // The map entry is removed under the lock, but unsubscribing happens outside it. An
        // unknown tag yields null and does nothing.
        val observer = synchronized(this) { observers.remove(tag) }

        observer?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // A duplicate tag throws AssertionError and leaves the existing observer in place.
        // Subscribing to the reader happens only after the lock is released.
        val observer = synchronized(this) {
            val oldObserver = observers.get(tag)
            if (oldObserver != null) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }

            ReaderStateObserver(reader, analytics).also { observers.put(tag, it) }
        }

        observer.register(eventsLoop)
    }


}
