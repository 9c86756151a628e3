package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.Transaction
import com.zalsavel.payments.android.payment.TransactionsManager
import java.util.UUID

/** The terminal's own system UI (status and navigation bars) that is locked during a payment. */
interface SystemUi {
    fun lockUi()

    fun unlockUi()
}

/** Locks the system UI while any payment is past reader preparation and unlocks it afterwards. */
interface SystemUiLocker {
    fun inject(transactions: TransactionsManager)

    sealed class State {
        override fun toString(): String = javaClass.simpleName

        object Initial : State()

        class UiNotLocked(val transactions: List<Transaction>) : State()

        class UiLocked(val transactions: List<Transaction>, val locks: List<UUID>) : State()
    }

    sealed class Action {
        override fun toString(): String = javaClass.simpleName

        class TransactionsChanged(val active: List<Transaction>, val finished: List<Transaction>) : Action()

        class TransactionChanged(val state: Transaction.State) : Action()
    }

    companion object {
        operator fun invoke(systemUi: SystemUi, eventsLoop: EventsLoop): SystemUiLocker = SystemUiLockerImpl(systemUi, eventsLoop)
    }
}
