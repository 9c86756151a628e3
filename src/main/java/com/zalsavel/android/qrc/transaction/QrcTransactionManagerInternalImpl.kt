/*
 * Runs a state machine that allows QR transactions to be scheduled only once the user is
 * authenticated. Each action is posted to the events loop and reduced against the current state by
 * a per-state reduce extension. Every state change then posts onMutation, which adds or removes
 * side effects. Leaving Initial, which only Start does, subscribes to user config; the config
 * observer turns each config into Authenticated or NotAuthenticated. Entering Busy subscribes to
 * the new transaction and starts it, and its Failed or Completed state sends TransactionFinished,
 * returning to Ready.
 */
package com.zalsavel.android.qrc.transaction

import com.zalsavel.android.qrc.transaction.QrcTransactionManagerInternal.Action
import com.zalsavel.android.qrc.transaction.QrcTransactionManagerInternal.PaymentInfo
import com.zalsavel.android.qrc.transaction.QrcTransactionManagerInternal.State
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import java.util.Currency

class QrcTransactionManagerInternalImpl(private val transactionFactory: (QrcTransactionInfoInternal) -> QrcTransactionInternal, private val userConfig: com.zalsavel.android.commons.state.State<UserConfig>, private val eventsLoop: EventsLoop, log: Log, stateFactory: ((((QrcTransactionManagerInternal.State, QrcTransactionManagerInternal.State) -> Unit)?) -> MutableState<QrcTransactionManagerInternal.State>) = { MutableState.create(QrcTransactionManagerInternal.State.Initial, it) }): QrcTransactionManagerInternal {
    val logger = log.get("QrcTransactionManager")
    // Attached only while the state is outside Initial. A null config, a null or empty
    // organization id, or a currency that cannot be resolved all count as not authenticated.
    private val userConfigObserver = object : StateObserver<UserConfig> {
        override fun onNext(config: UserConfig?) {
            val currency = config?.toCurrency()
            val organizationId = config?.userInfo?.organizationUUID

            if (organizationId.isNullOrEmpty() || currency == null) {
                action(QrcTransactionManagerInternal.Action.NotAuthenticated)
            } else {
                val info = QrcTransactionManagerInternal.PaymentInfo(currency, organizationId)
                action(QrcTransactionManagerInternal.Action.Authenticated(info))
            }
        }
    }

    // Both terminal transaction states are treated alike: either one moves Busy back to Ready.
    private val transactionStateObserver = object : StateObserver<QrcTransactionInternal.State> {
        override fun onNext(state: QrcTransactionInternal.State) {
            if(state is QrcTransactionInternal.State.Failed) {
                action(QrcTransactionManagerInternal.Action.TransactionFinished(state.id))
            } else if(state is QrcTransactionInternal.State.Completed) {
                action(QrcTransactionManagerInternal.Action.TransactionFinished(state.id))
            }
        }
    }

    // Every update calls onMutation with the old and new state, and onMutation drives all the
    // subscriptions below.
    override val state: MutableState<State> = stateFactory(::onMutation)
    override val publicApi: QrcTransactionManager = QrcTransactionManager.create(this, eventsLoop)

    // Starts a newly scheduled transaction, and stops observing it once the manager leaves the busy state
    private fun onMutateTransactions(old: State, new: State) {
        val oldIsBusy = old is State.Busy
        val newIsBusy = new is State.Busy

        // Example: Ready plus ScheduleTransaction gives Busy, so this branch subscribes to the
        // transaction before sending it Start, so that its later state changes reach the observer.
        if(!oldIsBusy && newIsBusy) {
            val busy = new as State.Busy
            busy.transaction.state.addObserver(transactionStateObserver, eventsLoop)
            busy.transaction.action(QrcTransactionInternal.Action.Start)
        }

        if(oldIsBusy && !newIsBusy) {
            val busy = old as State.Busy
            busy.transaction.state.removeObserver(transactionStateObserver)

            // Returning to Ready means the transaction finished on its own. Any other exit, such
            // as Stop to Initial or a switch to NotAuthenticated, tells the transaction that
            // authentication was lost.
            if(new !is State.Ready)
                busy.transaction.action(QrcTransactionInternal.Action.NotAuthenticated)
        }
    }

    private fun onMutateUserConfig(old: State, new: State) {
        val oldIsInitial = old is State.Initial
        val newIsInitial = new is State.Initial

        // Example: Initial plus Start gives Starting, so config observation begins and config
        // values then move the machine to Ready or NotAuthenticated. Stop from any later state
        // returns to Initial and unsubscribes.
        if(oldIsInitial && !newIsInitial)
            userConfig.addObserver(userConfigObserver, eventsLoop)

        if(!oldIsInitial && newIsInitial)
            userConfig.removeObserver(userConfigObserver)
    }

    // Posted rather than run inline, so side effects happen after the update finishes, in a later
    // loop turn. Config subscription is handled before transaction handling.
    private fun onMutation(old: State, new: State) {
        eventsLoop.post {
            onMutateUserConfig(old, new)
            onMutateTransactions(old, new)
        }
    }

    // Dispatches on the current state. Each per-state reduce returns the same state for actions it
    // does not handle, so those actions are ignored.
    private fun reduce(current: State, action: Action): State {
        return when(current) {
            is State.Initial -> current.reduce(action)
            is State.Starting -> current.reduce(action)
            is State.NotAuthenticated -> current.reduce(action)
            is State.Ready -> current.reduce(action)
            is State.Busy -> current.reduce(action)
        }
    }

    // Currency.getInstance throws IllegalArgumentException for names that are not ISO 4217 codes.
    // That is logged and mapped to null, which the config observer treats as not authenticated.
    private fun UserConfig.toCurrency(): Currency? {
        return try {
            Currency.getInstance(userInfo.currency.name)
        }
        catch (e: IllegalArgumentException) {
            logger.e("Can't get currency from name '" + userInfo.currency + "'", e)
            null
        }
    }

    private fun Action.ScheduleTransaction.toQrcTransaction(paymentInfo: PaymentInfo): QrcTransactionInternal {
        val info = QrcTransactionInfoInternalImpl(id, paymentInfo.currency, paymentInfo.organization, checkout, reference)
        return transactionFactory(info)
    }

    // Reduction always runs on the events loop, so actions are applied one at a time in the order
    // they are posted, including those sent by the observers above.
    override fun action(action: Action) {
        eventsLoop.post {
            state.update { current ->
                val newState = reduce(current, action)
                logger.d("State: $current -> $newState Action: $action")
                newState
            }
        }
    }

    private fun State.Initial.reduce(action: Action): State {
        var newState: State = this
        if(action is Action.Start) {
            newState = State.Starting
        }

        return newState
    }

    private fun State.Starting.reduce(action: Action): State {
        var newState: State = this
        if(action is Action.Stop) {
            newState = State.Initial
        } else if(action is Action.Authenticated) {
            newState = State.Ready(action.paymentInfo)
        } else if(action is Action.NotAuthenticated) {
            newState = State.NotAuthenticated
        }

        return newState
    }

    // NotAuthenticated ignores ScheduleTransaction and TransactionFinished; only Authenticated or
    // Stop moves it.
    private fun State.NotAuthenticated.reduce(action: Action): State {
        var newState: State = this
        if(action is Action.Stop) {
            newState = State.Initial
        } else if(action is Action.Authenticated) {
            newState = State.Ready(action.paymentInfo)
        }

        return newState
    }

    private fun State.Ready.reduce(action: Action): State {
        var newState: State = this
        if(action is Action.Stop) {
            newState = State.Initial
        } else if(action is Action.NotAuthenticated) {
            newState = State.NotAuthenticated
        } else if(action is Action.Authenticated) {
            newState = State.Ready(action.paymentInfo)
        } else if(action is Action.ScheduleTransaction) {
            // Scheduling is accepted only in Ready. The transaction is built from the action's id,
            // checkout and reference plus the current currency and organization.
            newState = State.Busy(paymentInfo, action.toQrcTransaction(paymentInfo))
        }

        return newState
    }

    private fun State.Busy.reduce(action: Action): State {
        var newState: State = this

        if(action is Action.Stop) {
            newState = State.Initial
        } else if(action is Action.NotAuthenticated) {
            newState = State.NotAuthenticated
        } else if(action is Action.Authenticated) {
            // A config change while busy keeps the same transaction and only swaps the payment
            // info, so onMutateTransactions sees Busy to Busy and does nothing.
            newState = State.Busy(action.paymentInfo, transaction)
        } else if(action is Action.TransactionFinished) {
            // Returns to Ready with the payment info held while busy.
            newState = State.Ready(paymentInfo)
        }

        return newState
    }
}
