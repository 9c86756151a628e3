/*
 * Decides, once a gratuity value is known, whether the reader must ask for an installment count or
 * a card type, or can go straight to the final amount. InstallmentManagerImpl keeps one
 * ReaderStateObserver per tag in a map guarded by its own lock, subscribing it on register and
 * unsubscribing it on forget. While waiting for a choice, a five-minute task is scheduled that
 * fails the transaction; a selection, an approval or a decline cancels it.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import java.util.concurrent.TimeUnit

class InstallmentManagerImpl(private val translations: Translations,
                             private val eventsLoop: EventsLoop) : InstallmentManager {

    class ReaderStateObserver(tag: String,
                              private val reader: Reader,
                              private val eventsLoop: EventsLoop,
                              private val translations: Translations) {

        /**
         * Per-reader tag of the timeout task, so readers never cancel each other's timeouts.
         */
        private val taskTag = "installment_timeout_task_tag_$tag"

        private fun onHasGratuityValue(state: GratuityManager.State.HasGratuityValue) {
            val installmentConfig = state.transaction.paymentConfiguration.installmentConfig
            val shouldAskForPaymentType =
                    state.transaction.paymentConfiguration.accountTypeSelectionEnabled
            // Installment options count as available only when more than one option is configured.
            val isInstallmentOptionsAvailable = installmentConfig != null &&
                    installmentConfig.options.size > 1

            if (isInstallmentOptionsAvailable || shouldAskForPaymentType) {
                // Without an installment config only account-type selection can be on, giving
                // Credit and Debit with 1 each. With options [1, 3, 6], an amount at or above the
                // minimum and installments enabled, account-type selection gives Credit 1, 3, 6
                // plus Debit 1, and without it Any 1, 3, 6. Below the minimum, account-type
                // selection falls back to Credit 1 and Debit 1; otherwise the result is null.
                val installmentOptions: List<InstallmentOption>? = when {
                    installmentConfig == null -> listOf(
                            InstallmentOption(CardType.Credit, 1),
                            InstallmentOption(CardType.Debit, 1))
                    state.transaction.amount >= installmentConfig.minimum && state.transaction.isInstalmentsEnabled ->
                        when {
                            shouldAskForPaymentType -> installmentConfig.options.map {
                                InstallmentOption(CardType.Credit, it)
                            } + InstallmentOption(CardType.Debit, 1)
                            else -> installmentConfig.options.map { InstallmentOption(CardType.Any, it) }
                        }
                    shouldAskForPaymentType -> listOf(
                            InstallmentOption(CardType.Credit, 1),
                            InstallmentOption(CardType.Debit, 1))
                    else -> null
                }
                val command = when {
                    // A null list skips waiting and sets the final amount as it is.
                    installmentOptions == null ->
                        InstallmentManager.Command.SetFinalAmount(state.transaction)
                    else ->
                        InstallmentManager.Command
                                .WaitForInstallment(
                                        state.transaction.id,
                                        installmentOptions,
                                        translations.translate(
                                                Translations.LocaleSource.Account,
                                                R.string.reader_display_reading_card)
                                )
                }
                reader.command(command)
            } else {
                reader.command(InstallmentManager.Command.SetFinalAmount(state.transaction))
            }
        }

        private fun onInstallmentSelected(state: InstallmentManager.State.InstallmentSelected) {
            // The timeout is dropped before the chosen option is applied to the transaction and
            // the final amount set.
            eventsLoop.cancel(taskTag)
            reader.command(InstallmentManager.Command.SetFinalAmount(state.transaction.mutate(state.option)))
        }

        private fun onTransactionFinished() {
            eventsLoop.cancel(taskTag)
        }

        private fun onWaitingForInstallment(state: InstallmentManager.State.WaitingForInstallment) {
            // If no selection, approval or decline arrives within five minutes, the transaction
            // fails with InstallmentsTimeout.
            eventsLoop.schedule(taskTag, 5, TimeUnit.MINUTES) {
                reader.command(InstallmentManager.Command.Failed(state.transaction.id,
                        TransactionFailureReason.InstallmentsTimeout(translations)))
            }
        }

        private val readerStateObserver: StateObserver<ReaderState> = object : StateObserver<ReaderState> {
            override fun onNext(event: ReaderState) {
                when (event) {
                    is GratuityManager.State.HasGratuityValue -> onHasGratuityValue(event)
                    is InstallmentManager.State.InstallmentSelected -> onInstallmentSelected(event)
                    is InstallmentManager.State.WaitingForInstallment -> onWaitingForInstallment(event)
                    is TransactionReaderStates.Approved, is TransactionReaderStates.Declined -> {
                        onTransactionFinished()
                    }
                }
            }
        }

        fun register() {
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
        }
    }

    /**
     * Keyed by reader tag and only read or changed inside synchronized(this).
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun forget(tag: String) {
        // Removed under the lock and unsubscribed outside it; an unknown tag does nothing.
        val observer = synchronized(this) { observers.remove(tag) }
        observer?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        synchronized(this) {
            // A duplicate tag throws AssertionError and keeps the existing observer.
            if (observers.contains(tag))
                throw AssertionError("Reader with tag '$tag' already registered")

            // Stored under the lock, then subscribed after the lock is released.
            ReaderStateObserver(tag, reader, eventsLoop, translations).also { observer ->
                observers[tag] = observer
            }
        }.register()
    }
}
