/*
 * Turns a reader's transaction states into gratuity commands sent back to that same reader.
 * GratuityManagerImpl keeps one ReaderStateObserver per tag: register builds and stores it under a
 * lock and then subscribes it to the reader's state with the events loop, and forget removes and
 * unsubscribes it. A started transaction is either passed on with its gratuity as it is, or leads
 * to an in-app or on-reader gratuity request. The value that comes back is checked by the
 * validator and mapped to a set-value, error-message or failure command. An error message
 * schedules the reader request again after three seconds under a per-tag task, which completion or
 * unregister cancels.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.tipping.core.GratuityRequestType
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.NumericSequence
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import java.util.concurrent.TimeUnit

class GratuityManagerImpl(private val gratuityValidator: CardGratuityValidator,
                          private val translations: Translations,
                          private val eventsLoop: EventsLoop) : GratuityManager {

    /**
     * Holds the handlers for one reader; every handler answers a state by sending commands through
     * reader.command, and it is added to the reader's state together with eventsLoop.
     */
    class ReaderStateObserver(tag: String,
                              private val reader: Reader,
                              private val gratuityValidator: CardGratuityValidator,
                              private val eventsLoop: EventsLoop,
                              private val translations: Translations) {

        /**
         * Built from the reader tag, so cancelling one reader's pending retry never touches
         * another reader's task; onShowingError, onTransactionCompleted and unregister all use it.
         */
        private val messageTaskTag: String = "GRATUITY_MANAGER_$tag"

        private fun onCancelGratuityRequested(readerState: GratuityManager.State.CancelGratuityRequested) {
            // A cancel counts as reader-initiated only when a gratuity was requested and the
            // reader uses in-app tipping; every other cancel is reported as canceled by the user.
            val reason = when {
                readerState.transaction.gratuity is GratuityInfo.Requested &&
                        readerState.info.capabilities.useInAppTipping -> {
                    TransactionFailureReason.GratuityCanceledByReader(translations)
                }
                else -> TransactionFailureReason.CanceledByUser(translations)
            }

            reader.command(GratuityManager.Command.CancelGratuity(readerState.transaction.id, reason))
        }

        private fun onGratuityProvided(readerState: GratuityManager.State.GratuityProvided) {
            // Timeout, GeneralError and Canceled are checked in this order, and each sends exactly
            // one command and returns, so the validator only sees the remaining statuses.
            if (readerState.status == GratuityManager.GratuityStatus.Timeout) {
                reader.command(GratuityManager.Command.Failed(
                        readerState.transaction.id,
                        TransactionFailureReason.GratuityTimeout(translations)))
                return
            }

            if (readerState.status == GratuityManager.GratuityStatus.GeneralError) {
                reader.command(GratuityManager.Command.Failed(
                        readerState.transaction.id,
                        TransactionFailureReason.GratuityError(translations)))
                return
            }

            if (readerState.status == GratuityManager.GratuityStatus.Canceled) {
                // On Canceled, an Extra request continues with a gratuity of 0 on the unchanged
                // amount, while a Total request fails the transaction as canceled by the reader;
                // any other request type sends nothing.
                when (readerState.requestType) {
                    is GratuityRequestType.Extra -> {
                        reader.command(GratuityManager.Command.SetGratuityValue(readerState.transaction.mutate(readerState.transaction.amount, GratuityInfo.Value(0))))
                    }
                    is GratuityRequestType.Total -> {
                        reader.command(GratuityManager.Command.Failed(
                                readerState.transaction.id,
                                TransactionFailureReason.GratuityCanceledByReader(translations)))
                    }
                }
                return
            }

            // The validator result is mapped by toReaderCommand, which also needs the request type
            // to choose the over-limit message.
            val result = gratuityValidator.validateGratuity(readerState.transaction, readerState.gratuity)
            reader.command(toReaderCommand(result, readerState.requestType, translations))
        }

        private fun onGratuityTypeNotSupported(readerState: GratuityManager.State.GratuityTypeNotSupported) {
            // An unsupported gratuity type is treated as a gratuity of 0 on the same amount, so
            // the transaction goes on.
            val info = readerState.transaction.mutate(readerState.transaction.amount, GratuityInfo.Value(0))
            reader.command(GratuityManager.Command.SetGratuityValue(info))
        }

        private fun onShowingError(readerState: GratuityManager.State.ShowingError) {
            // Cancelling first means repeated ShowingError states leave only one pending retry;
            // when it fires, requestGratuity runs again with the state's info, configuration and
            // transaction, so every check there is repeated.
            eventsLoop.cancel(messageTaskTag)
            eventsLoop.schedule(messageTaskTag, 3, TimeUnit.SECONDS) {
                requestGratuity(readerState.info, readerState.configuration, readerState.transaction)
            }
        }

        private fun onTransactionCompleted() {
            eventsLoop.cancel(messageTaskTag)
        }

        private fun onTransactionStarted(readerState: TransactionReaderStates.TransactionStarted) {
            // Any gratuity other than Requested is passed on unchanged.
            if (readerState.transaction.gratuity !is GratuityInfo.Requested) {
                reader.command(GratuityManager.Command.SetGratuityValue(readerState.transaction))
                return
            }

            val gratuityConfiguration = readerState.transaction.paymentConfiguration.gratuityConfiguration
            // In-app tipping needs both the capability and a gratuity configuration; with the
            // capability but no configuration, control falls through to the hasGratuitySupport
            // check, and requestGratuity then sets NotRequested.
            if (readerState.info.capabilities.useInAppTipping && gratuityConfiguration != null) {
                reader.command(GratuityManager.Command.RequestInAppGratuity(
                        readerState.transaction,
                        gratuityConfiguration.style,
                        gratuityConfiguration.maxPercentage,
                        gratuityConfiguration.allowCents))
                return
            }

            if (readerState.info.capabilities.hasGratuitySupport) {
                requestGratuity(readerState.info, readerState.configuration, readerState.transaction)
            } else {
                reader.command(GratuityManager.Command.SetGratuityValue(readerState.transaction))
            }
        }

        /**
         * Checks run in a fixed order: missing configuration sets NotRequested, outdated software
         * fails, a missing or empty CAPTURE_GRATUITY command fails, and only then is the reader
         * asked for a gratuity.
         */
        private fun requestGratuity(readerInfo: CardReaderInfo, configuration: ReaderConfiguration, transaction: TransactionInfo) {
            val gratuityConfiguration = transaction.paymentConfiguration.gratuityConfiguration
            if (gratuityConfiguration == null) {
                reader.command(GratuityManager.Command.SetGratuityValue(transaction.mutate(transaction.amount, GratuityInfo.NotRequested)))
                return
            }

            val softwareVersionCode = readerInfo.software.softwareVersionCode
            // The minimum version string is compared as a number built by toVersion; a plain Int
            // comparison.
            if (softwareVersionCode < gratuityConfiguration.minimumVersion.toVersion()) {
                // reader software is outdated - unable to request gratuity
                reader.command(GratuityManager.Command.Failed(
                        transaction.id,
                        TransactionFailureReason.OutdatedSoftware(translations)))
                return
            }

            val command = configuration.namedCommands["CAPTURE_GRATUITY"] ?: run {
                reader.command(GratuityManager.Command.Failed(transaction.id,
                        TransactionFailureReason.NoCaptureGratuityCommand(translations)))
                return
            }

            // A named command with no entries fails with the same reason as a missing one.
            if (command.commands.isEmpty()) {
                reader.command(GratuityManager.Command.Failed(transaction.id,
                        TransactionFailureReason.NoCaptureGratuityCommand(translations)))
                return
            }

            // Only the first entry is used, and it must be a ParametrisedCommand or the cast
            // throws ClassCastException.
            val builder = (command.commands.first() as ParametrisedCommand).builder()
            builder.param("TIMEOUT", 180)
            builder.param("AMOUNT", NumericSequence.of(transaction.amount))

            reader.command(GratuityManager.Command.RequestGratuity(
                    transaction,
                    gratuityConfiguration.style,
                    gratuityConfiguration.maxPercentage,
                    gratuityConfiguration.allowCents,
                    builder)
            )
        }

        /**
         * Valid and Skipped both set result.new; TooLow and TooHigh become an error message for
         * the old transaction id; Error fails the transaction.
         */
        private fun toReaderCommand(
                result: CardGratuityValidator.Result,
                gratuityRequestType: GratuityRequestType,
                translations: Translations) = when (result) {
            is CardGratuityValidator.Result.Valid -> GratuityManager.Command.SetGratuityValue(result.new)
            is CardGratuityValidator.Result.Skipped -> GratuityManager.Command.SetGratuityValue(result.new)
            is CardGratuityValidator.Result.TooLow -> {
                val title = translations.translate(
                        Translations.LocaleSource.Account, R.string.gratuity_under_limit_title)
                GratuityManager.Command.ShowErrorMessage(
                        result.old.id,
                        title,
                        GratuityValueError.TooLow(translations, result.gratuity))
            }
            is CardGratuityValidator.Result.TooHigh -> {
                val title = translations.translate(
                        Translations.LocaleSource.Account, R.string.gratuity_over_limit_title)
                // The body depends on whether a Total or an Extra was requested; any other request
                // type throws AssertionError.
                val body = when (gratuityRequestType) {
                    is GratuityRequestType.Total -> R.string.gratuity_total_over_limit_body
                    is GratuityRequestType.Extra -> R.string.gratuity_extra_over_limit_body
                    else -> throw AssertionError("Gratuity request type expected")
                }
                // The shown limit value is the gratuity plus the original amount, for example a
                // gratuity of 5 on an amount of 20 shows 25.
                GratuityManager.Command.ShowErrorMessage(
                        result.old.id,
                        title,
                        GratuityValueError.TooHigh(translations, body, result.gratuity + result.old.amount))
            }
            is CardGratuityValidator.Result.Error -> {
                GratuityManager.Command.Failed(
                        result.old.id,
                        TransactionFailureReason.GratuityError(translations))
            }
        }

        /**
         * Folds the dot-separated parts in base 100, for example "2.15.3" gives
         * ((0*100+2)*100+15)*100+3 = 21503; a non-numeric part throws NumberFormatException, and
         * the ordering only holds while each part is below 100.
         */
        private fun String.toVersion(): Int {
            return split(".").map(String::toInt).fold(0) { version, v -> version * 100 + v }
        }

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(readerState: ReaderState) {
                // States not listed here are ignored.
                when (readerState) {
                    is TransactionReaderStates.TransactionStarted -> {
                        onTransactionStarted(readerState)
                    }
                    is GratuityManager.State.GratuityProvided -> {
                        onGratuityProvided(readerState)
                    }
                    is GratuityManager.State.GratuityTypeNotSupported -> {
                        onGratuityTypeNotSupported(readerState)
                    }
                    is GratuityManager.State.ShowingError -> {
                        onShowingError(readerState)
                    }
                    is GratuityManager.State.CancelGratuityRequested -> {
                        onCancelGratuityRequested(readerState)
                    }
                    is TransactionReaderStates.Completed -> {
                        onTransactionCompleted()
                    }
                }
            }
        }

        fun register() {
            // Must be called once after construction; the manager does this outside its lock.
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            reader.state.removeObserver(readerStateObserver)
            // Also drops any pending retry, so no request reaches a reader that is no longer
            // observed.
            eventsLoop.cancel(messageTaskTag)
        }
    }

    /**
     * Keyed by reader tag and only read or changed inside synchronized(this).
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun forget(tag: String) {
        // The entry is removed under the lock but unsubscribed outside it; an unknown tag does
        // nothing.
        val observer = synchronized(this) { observers.remove(tag) }
        observer?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        synchronized(this) {
            // Registering the same tag twice throws AssertionError and leaves the first observer
            // in place.
            if (observers.contains(tag))
                throw AssertionError("Reader with tag '$tag' already registered")

            // The observer is stored before the lock is released, and only the returned instance
            // is subscribed after it.
            ReaderStateObserver(tag, reader, gratuityValidator, eventsLoop, translations).also { observer ->
                observers[tag] = observer
            }
        }.register()
    }
}
