/*
 * Locks the system UI while a transaction on a DatecsTouchV1 reader is being prepared and unlocks
 * it when no such transaction holds a lock, using a small state machine of Initial, UiNotLocked
 * and UiLocked. Changes to the manager's transaction list and to each watched transaction arrive
 * as actions on the events loop. reduce picks the reducer for the current state, which returns the
 * next state, and mutate turns each old/new pair into side effects. Until inject is called no
 * action arrives, since the per-transaction observer is only attached from mutate.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.Transaction
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.readers.core.ReaderModel
import java.util.UUID

internal class SystemUiLockerImpl(
    private val systemUi: SystemUi,
    private val eventsLoop: EventsLoop
) : SystemUiLocker {

    /**
     * Starts in Initial; the cast widens the type so other states can be stored, and mutate is
     * given as the handler where lock, unlock and observer moves happen.
     */
    private val state = MutableState.create(SystemUiLocker.State.Initial as SystemUiLocker.State, ::mutate)

    private val transactionsObserver = object : StateObserver<TransactionsManager.State> {

        override fun onNext(value: TransactionsManager.State) {
            when (value) {

                is TransactionsManager.State.Empty -> {
                    // An empty manager maps to empty lists, so every lock is dropped and mutate
                    // detaches all transaction observers.
                    action(SystemUiLocker.Action.TransactionsChanged(emptyList(), emptyList()))
                }

                is TransactionsManager.State.HasTransaction -> {
                    action(SystemUiLocker.Action.TransactionsChanged(value.active, value.finished))
                }
            }
        }
    }

    private val transactionObserver = object : StateObserver<Transaction.State> {

        override fun onNext(state: Transaction.State) {
            action(SystemUiLocker.Action.TransactionChanged(state))
        }
    }

    /**
     * Each action is reduced against the current state inside update, and the transition is logged
     * with the action that caused it.
     */
    private fun action(action: SystemUiLocker.Action) {
        state.update { old ->
            reduce(old, action).also {
                Log["SystemUiLocker"].d("State: $old -> $it: Action: $action")
            }
        }
    }

    /**
     * Only a list change is expected here, because transaction observers are attached only after
     * the first TransactionsChanged leaves Initial; finished transactions are not kept, only
     * active ones.
     */
    private fun SystemUiLocker.State.Initial.reduce(action: SystemUiLocker.Action): SystemUiLocker.State {
        return when (action) {
            is SystemUiLocker.Action.TransactionChanged -> throw AssertionError("Unexpected in state $this")
            is SystemUiLocker.Action.TransactionsChanged -> SystemUiLocker.State.UiNotLocked(transactions = action.active)
        }
    }

    private fun SystemUiLocker.State.UiLocked.reduce(action: SystemUiLocker.Action): SystemUiLocker.State {
        return when (action) {

            is SystemUiLocker.Action.TransactionsChanged -> {
                // Keeps only locks whose transaction is still active; e.g. locks [A, B] with
                // active [B, C] leaves [B], so the UI stays locked, while active [C] leaves none
                // and unlocks.
                val locks = locks.filter { action.active.any { transaction -> transaction.id == it } }
                if (locks.isEmpty()) {
                    SystemUiLocker.State.UiNotLocked(transactions = action.active)
                } else {
                    SystemUiLocker.State.UiLocked(transactions = action.active, locks = locks)
                }
            }

            is SystemUiLocker.Action.TransactionChanged -> {

                when (val state = action.state) {

                    is Transaction.State.Preparing -> {
                        if (state.readerInfo.model == ReaderModel.DatecsTouchV1)
                            // A further DatecsTouchV1 transaction adds its id, so the UI stays
                            // locked until every locking transaction has released.
                            SystemUiLocker.State.UiLocked(transactions, locks + state.info.id)
                        else
                            this
                    }

                    is Transaction.State.LoadingReaders -> {
                        // LoadingReaders, Failed and Completed each release this transaction's
                        // lock through toState.
                        toState(locks, state.info.id, transactions)
                    }

                    is Transaction.State.Failed -> {
                        toState(locks, state.info.id, transactions)
                    }

                    is Transaction.State.Completed -> {
                        toState(locks, state.info.id, transactions)
                    }

                    else -> this
                }
            }
        }
    }

    private fun SystemUiLocker.State.UiNotLocked.reduce(action: SystemUiLocker.Action): SystemUiLocker.State {
        return when (action) {

            is SystemUiLocker.Action.TransactionsChanged -> {
                SystemUiLocker.State.UiNotLocked(transactions = action.active)
            }

            is SystemUiLocker.Action.TransactionChanged -> {

                when (val state = action.state) {
                    is Transaction.State.Preparing -> {
                        if (state.readerInfo.model == ReaderModel.DatecsTouchV1)
                            // Only a DatecsTouchV1 transaction in Preparing starts a lock, with
                            // that transaction as the sole holder.
                            SystemUiLocker.State.UiLocked(transactions, listOf(state.info.id))
                        else
                            this
                    }
                    else -> this
                }
            }
        }
    }

    /**
     * Drops every occurrence of remove; e.g. locks [A] minus A gives UiNotLocked, locks [A, B]
     * minus A gives UiLocked with [B], and an id not held leaves the locks as they were.
     */
    private fun toState(locks: List<UUID>, remove: UUID, transactions: List<Transaction>): SystemUiLocker.State {
        val list = locks.filter { it != remove }
        return if (list.isEmpty()) {
            SystemUiLocker.State.UiNotLocked(transactions = transactions)
        } else {
            SystemUiLocker.State.UiLocked(transactions = transactions, locks = list)
        }
    }

    /**
     * The manager's updates are the only source of TransactionsChanged, delivered on eventsLoop.
     */
    override fun inject(transactions: TransactionsManager) {
        transactions.state.addObserver(transactionsObserver, eventsLoop)
    }

    internal fun mutate(old: SystemUiLocker.State, newState: SystemUiLocker.State) {

        old.let {
            // lockUi and unlockUi fire only on the edge into or out of UiLocked, so a change of
            // locks within UiLocked neither relocks nor unlocks.
            if (it !is SystemUiLocker.State.UiLocked && newState is SystemUiLocker.State.UiLocked) {
                systemUi.lockUi()
            }
            if (it is SystemUiLocker.State.UiLocked && newState !is SystemUiLocker.State.UiLocked) {
                systemUi.unlockUi()
            }
        }

        val oldTransactions = when (old) {
            is SystemUiLocker.State.Initial -> emptyList()
            is SystemUiLocker.State.UiLocked -> old.transactions
            is SystemUiLocker.State.UiNotLocked -> old.transactions
        }

        val newTransactions = when (newState) {
            is SystemUiLocker.State.Initial -> emptyList()
            is SystemUiLocker.State.UiLocked -> newState.transactions
            is SystemUiLocker.State.UiNotLocked -> newState.transactions
        }

        // Stop observing transactions that went away and start observing the new ones
        oldTransactions.filterNot { it in newTransactions }.forEach { it.state.removeObserver(transactionObserver) }
        newTransactions.filterNot { it in oldTransactions }.forEach { it.state.addObserver(transactionObserver, eventsLoop) }
    }

    /**
     * Dispatches on the type of the current state to the matching extension reducer; the when has
     * no else, so every State subtype must be covered here.
     */
    internal fun reduce(current: SystemUiLocker.State, action: SystemUiLocker.Action): SystemUiLocker.State {
        return when (current) {
            is SystemUiLocker.State.Initial -> current.reduce(action)
            is SystemUiLocker.State.UiNotLocked -> current.reduce(action)
            is SystemUiLocker.State.UiLocked -> current.reduce(action)
        }
    }
}
