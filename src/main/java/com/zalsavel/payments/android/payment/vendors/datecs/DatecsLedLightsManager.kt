/*
 * Keeps a Datecs terminal's contactless LEDs in step with the payments. It watches the
 * transactions manager and attaches one shared observer to each active payment, working out on
 * every manager change which payments were added and which were removed.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.Transaction
import com.zalsavel.payments.android.payment.TransactionsManager

/**
 * Shows the contactless LEDs of a Datecs terminal while a payment waits for a card, and hides
 * them in every other state.
 */
internal class DatecsLedLightsManager(
    private val setLedLightsVisible: (Boolean) -> Unit,
    private val eventsLoop: EventsLoop
) {
    /**
     * The payments that currently carry transactionObserver; replaced by the active list on each
     * manager update.
     */
    private var observed: List<Transaction> = emptyList()

    private val transactionObserver = object : StateObserver<Transaction.State> {
        override fun onNext(state: Transaction.State) {
            // Shared by all observed payments, so whichever payment reported last decides; any
            // state other than PresentCard turns the LEDs off.
            setLedLightsVisible(state is Transaction.State.PresentCard)
        }
    }

    private val transactionsObserver = object : StateObserver<TransactionsManager.State> {
        override fun onNext(state: TransactionsManager.State) {
            val active = when (state) {
                is TransactionsManager.State.Empty -> emptyList()
                is TransactionsManager.State.HasTransaction -> state.active
            }
            // Detaches from payments that are no longer active and attaches to new ones, so no
            // payment is observed twice. With no active payment the LEDs are switched off
            // directly, since no payment observer would fire.
            observed.filterNot { it in active }.forEach { it.state.removeObserver(transactionObserver) }
            active.filterNot { it in observed }.forEach { it.state.addObserver(transactionObserver, eventsLoop) }
            if (active.isEmpty()) setLedLightsVisible(false)
            observed = active
        }
    }

    fun inject(transactions: TransactionsManager) {
        transactions.state.addObserver(transactionsObserver, eventsLoop)
    }
}
