/*
 * Starts the card-reader transaction for Datecs readers by listening to each reader's state and
 * answering with reader commands. Registering a reader by tag creates a ReaderStateObserver, which
 * watches the reader's state and the user profile on the events loop. When descriptors arrive it
 * picks a named init command, fills in the date, time, timeout, amount and type, and sends it with
 * the command's context. Confirmed and canceled transactions become auth or validation requests,
 * and failures become Failed commands. The profile's beta flag decides whether debit or credit
 * specific init commands are used.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.CardEntryStatus
import com.zalsavel.payments.android.payment.CardType
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.TransactionsInitializer
import com.zalsavel.payments.android.payment.getHHMMSS
import com.zalsavel.payments.android.payment.getYYMMDD
import com.zalsavel.payments.android.payment.hasBetaFeature
import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.NumericSequence
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations

import java.util.Calendar

internal class DatecsTransactionsInitializerImpl(
    private val network: Network,
    private val calendarFactory: () -> Calendar,
    private val translations: Translations,
    private val eventsLoop: EventsLoop,
    private val profile: State<UserConfig?>
) : DatecsTransactionsInitializer {

    /**
     * Observers keyed by reader tag; only read or changed inside synchronized(this), so register
     * and forget may run on different threads.
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    /**
     * Models other than the three Datecs ones are ignored without error, so the same call can be
     * made for every reader.
     */
    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        when (model) {
            ReaderModel.DatecsV1, ReaderModel.DatecsV2, ReaderModel.DatecsTouchV1 -> {
                // The duplicate check and the insert share one lock, so two registrations with the
                // same tag cannot both succeed; the second throws AssertionError.
                val observer = synchronized(this) {
                    if (observers.containsKey(tag)) {
                        throw AssertionError("Reader with tag '$tag' already registered")
                    }
                    ReaderStateObserver(
                        network = network,
                        calendarFactory = calendarFactory,
                        reader = reader,
                        translations = translations,
                        timeoutSec = 60,
                        profile = profile
                    ).also {
                        observers[tag] = it
                    }
                }

                // Observing starts after the lock is released, so the map is never locked while
                // observers are being attached.
                observer.register(eventsLoop)
            }
            else -> return
        }
    }

    override fun forget(tag: String) {
        // Removal happens under the lock and unregistering outside it; an unknown tag gives null
        // and nothing is unregistered.
        synchronized(this) { observers.remove(tag) }?.unregister()
    }

    /**
     * Holds one reader's observers and turns each relevant reader state into exactly one command
     * back to that same reader.
     */
    internal class ReaderStateObserver(
        private val network: Network,
        private val calendarFactory: () -> Calendar,
        private val reader: Reader,
        private val translations: Translations,
        private val timeoutSec: Int,
        private val profile: State<UserConfig?>,
    ) {
        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // States not listed here fall through the when and produce no command.
                when (state) {
                    is TransactionReaderStates.HasDescriptors -> onHasDescriptors(state)
                    is DatecsTransactionsInitializer.State.TransactionConfirmed -> onTransactionConfirmed(state)
                    is DatecsTransactionsInitializer.State.TransactionCanceled -> onTransactionCanceled(state)
                    is TransactionsInitializer.State.InitializationFailed -> onInitializationFailed()
                }
            }
        }

        private val profileObserver = object : StateObserver<UserConfig?> {
            override fun onNext(config: UserConfig?) {
                // A null profile and a profile without the beta feature both end up Disabled, so
                // credit or debit selection is only on when the feature is present.
                featureCreditOrDebit = (if(config == null) {
                    null
                } else if (config.hasBetaFeature("Android-debit-credit")) {
                    FeatureCreditOrDebit.Enabled
                } else {
                    FeatureCreditOrDebit.Disabled
                }) ?: FeatureCreditOrDebit.Disabled
            }
        }

        sealed class FeatureCreditOrDebit {
            object Enabled: FeatureCreditOrDebit()
            object Disabled: FeatureCreditOrDebit()
        }

        /**
         * Stays Disabled until the profile observer sets it, so transactions started before any
         * profile value use plain INIT_TRANSACTION.
         */
        internal var featureCreditOrDebit: FeatureCreditOrDebit = FeatureCreditOrDebit.Disabled

        /**
         * Checks run in order: missing or empty command, then missing context, then amount range;
         * the first failure sends Failed and stops.
         */
        private fun onHasDescriptors(state: TransactionReaderStates.HasDescriptors) {
            val command = command(state.transaction.installmentOption?.cardType, state.configuration.namedCommands)

            val cardReaderKey = command?.context

            // reader.command returns Unit here, so return reader.command(...) both sends the
            // failure and leaves the method.
            if (command == null || command.commands.isEmpty()) {
                return reader.command(
                    DatecsTransactionsInitializer.Command.Failed(
                        TransactionFailureReason.NoInitTransactionCommand(translations)
                    )
                )
            }

            if (cardReaderKey == null) {
                return reader.command(
                    DatecsTransactionsInitializer.Command.Failed(
                        TransactionFailureReason.EmptyContext(translations)
                    )
                )
            }

            // The amount must fit in an Int, e.g. 2147483647 passes while 2147483648 is rejected
            // with InvalidArguments before any command is built.
            if (state.transaction.amount > Int.MAX_VALUE.toLong()) {
                return reader.command(
                    DatecsTransactionsInitializer.Command.Failed(
                        TransactionFailureReason.InvalidArguments(
                            translations
                        )
                    )
                )
            }

            // A new Calendar per transaction, so YYMMDD and HHMMSS hold the time the command is
            // built.
            val date = calendarFactory()

            // Only the first command of the named command is used, and it is treated as a
            // ParametrisedCommand filled in by name.
            val commandWithArguments = (command.commands[0] as ParametrisedCommand)
                .builder()
                .apply {
                    param("YYMMDD", date.getYYMMDD())
                    param("HHMMSS", date.getHHMMSS())
                    // timeoutSec is the 60 passed in by register.
                    param("TIMEOUT", timeoutSec)
                    param("AMOUNT", NumericSequence.of(state.transaction.amount))
                    // 1 marks a transaction started for an SCA challenge, 0 a regular one
                    param(
                        "TYPE",
                        if (state.transaction.cardEntryStatus == CardEntryStatus.ScaChallenge) {
                            1
                        } else {
                            0
                        }
                    )
                }

            reader.command(
                DatecsTransactionsInitializer.Command.RunCommand(
                    commandWithArguments,
                    cardReaderKey
                )
            )
        }

        private fun onInitializationFailed() {
            reader.command(
                DatecsTransactionsInitializer.Command.Failed(
                    TransactionFailureReason.InitializationFailed(
                        translations
                    )
                )
            )
        }

        /**
         * A canceled transaction still goes to validation, with the network's current planet added
         * to its config.
         */
        private fun onTransactionCanceled(state: DatecsTransactionsInitializer.State.TransactionCanceled) {
            reader.command(
                DatecsTransactionsInitializer.Command.RequestValidation(
                    transactionId = state.transaction.id,
                    config = TransactionConfig(
                        context = state.context,
                        descriptors = state.descriptors,
                        method = state.method,
                        planet = network.planet()
                    ),
                    response = state.response
                )
            )
        }

        /**
         * A confirmed transaction asks for authorization with the same config shape as the
         * canceled path.
         */
        private fun onTransactionConfirmed(state: DatecsTransactionsInitializer.State.TransactionConfirmed) {
            reader.command(
                DatecsTransactionsInitializer.Command.RequestAuth(
                    transactionId = state.transaction.id,
                    config = TransactionConfig(
                        context = state.context,
                        descriptors = state.descriptors,
                        method = state.method,
                        planet = network.planet()
                    ),
                    response = state.response
                )
            )
        }

        /**
         * With the feature disabled the card type is ignored; e.g. Credit still yields
         * INIT_TRANSACTION.
         */
        internal fun command(cardType: CardType?, namedCommands: Map<String, NamedCommand>): NamedCommand? {
            return when (featureCreditOrDebit) {
                is FeatureCreditOrDebit.Enabled -> {
                    transactionCommand(cardType, namedCommands)
                }
                is FeatureCreditOrDebit.Disabled -> {
                    namedCommands["INIT_TRANSACTION"]
                }
            }
        }

        /**
         * A known card type prefers its own command and falls back to INIT_TRANSACTION when that
         * key is missing; e.g. Debit without INIT_TRANSACTION_DEBIT_SELECTED yields
         * INIT_TRANSACTION, and a null type goes straight to it.
         */
        internal fun transactionCommand(cardType: CardType?, namedCommands: Map<String, NamedCommand>): NamedCommand? {
            return when (cardType) {
                CardType.Debit -> namedCommands["INIT_TRANSACTION_DEBIT_SELECTED"]
                CardType.Credit -> namedCommands["INIT_TRANSACTION_CREDIT_SELECTED"]
                else -> null
            } ?: namedCommands["INIT_TRANSACTION"]
        }

        /**
         * Both observers are delivered on the given events loop, so state handling and feature
         * flag updates do not run at the same time on that loop.
         */
        fun register(eventsLoop: EventsLoop) {
            reader.state.addObserver(readerStateObserver, eventsLoop)
            profile.addObserver(profileObserver, eventsLoop)
        }

        /**
         * Removes the same two observer instances added in register, so no further commands are
         * sent to the reader.
         */
        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
            profile.removeObserver(profileObserver)
        }
    }
}
