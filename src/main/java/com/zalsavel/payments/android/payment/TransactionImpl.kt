/*
 * Drives one card payment through a state machine: user actions and observer callbacks go into
 * action(), which replaces the current state with what reduce returns for that state type, or
 * throws IllegalTransitionException for a pair the state does not accept. mutate is registered
 * with MutableState as the change handler and receives the old and the new state. It carries out
 * the side effects: reader commands on entering certain states, attaching and detaching the
 * payment config, readers provider, requirements and reader-state observers, and analytics
 * reporting. Those observers post actions back, and the flow begins only with Start in Initial.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.payments.android.payment.configuration.PaymentConfiguration
import com.zalsavel.payments.android.payment.configuration.PaymentConfigurationManager
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderWithAccessibilitySupport
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import java.util.UUID

/** State Machine [Transaction] implementation */
internal class TransactionImpl(
    override val id: UUID,
    override val reference: TransactionReference,
    private val paymentConfigState: com.zalsavel.android.commons.state.State<PaymentConfigurationManager.State>,
    private val reporter: TransactionAnalyticsReporter,
    private val readersProviderHolder: AvailableReadersProvider,
    private val translations: Translations,
    private val clock: PlatformClock,
    private val requirementsChecker: RequirementsChecker,
    private val validator: PaymentMethodValidator,
    private val gratuityValidator: CardGratuityValidator,
    private val eventsLoop: EventsLoop
) : Transaction {
    /**
     * Each transition that action() logs is written under a tag built from this transaction's id.
     */
    private val logger: Log = Log.transaction.get(id.toString())
    /**
     * Holds the current state, starting at Initial. ::mutate is registered here as the handler for
     * each old/new pair, so the reducers never send reader commands or touch observers themselves.
     */
    private val _state = MutableState.create<Transaction.State>(Transaction.State.Initial, ::mutate)
    /**
     * Read-only view exposed through the Transaction interface; within this class only action()
     * changes the value.
     */
    override val state: com.zalsavel.android.commons.state.State<Transaction.State> = _state
    /**
     * Turns every change in the reserved reader's state into an UpdateReaderState action.
     * mutateReaderStateSubscription attaches it to a reader only while the current state holds
     * one.
     */
    private val readerStateObserver = StateObserver<ReaderState> { action(Transaction.Action.UpdateReaderState(it)) }

    /**
     * Accessibility modes the reader offers, used when entering PresentCard. A reader that does
     * not implement ReaderWithAccessibilitySupport offers none, which gives an empty list.
     */
    private val Reader.availableAccessibilityModes: List<AccessibilityModeType>
        get() = if (this is ReaderWithAccessibilitySupport) {
            modes()
        } else emptyList()

    /**
     * Maps the readers provider's state onto actions: a list of readers becomes AvailableReaders,
     * and NotInitialized becomes the NotInitialized action, which the reader-selection states turn
     * into an AuthRequired failure. mutate keeps it attached only during LoadingReaders,
     * NoReaderAvailable, SelectReader and ReservingReader.
     */
    private val availableReadersObserver = StateObserver<AvailableReadersProvider.State> { readersState ->
        when (readersState) {
            is AvailableReadersProvider.State.AvailableReaders -> action(Transaction.Action.AvailableReaders(readersState.readers))
            is AvailableReadersProvider.State.NotInitialized -> action(Transaction.Action.NotInitialized)
        }
    }

    /**
     * Forwards requirement checks as RequirementsGranted, or as RequirementsDenied carrying the
     * denied requirements. mutate keeps it attached from CheckingRequirements through the
     * reader-connection states listed in getObserveRequirements.
     */
    private val requirementsObserver = StateObserver<RequirementsChecker.State> { requirementsState ->
        when (requirementsState) {
            is RequirementsChecker.State.Granted -> action(Transaction.Action.RequirementsGranted)
            is RequirementsChecker.State.Denied -> action(Transaction.Action.RequirementsDenied(requirementsState.requirements))
        }
    }

    /**
     * Forwards payment configuration results while LoadingPaymentInfo is current. A configuration
     * becomes PaymentConfigValue, and NoConfiguration and Offline both become NoPaymentConfig,
     * which fails the transaction with AuthRequired in that state. WaitingForNetwork,
     * WaitingForRetry and Loading send nothing, so the transaction waits in LoadingPaymentInfo
     * until a final answer arrives or the user cancels.
     */
    private val userConfigObserver = StateObserver<PaymentConfigurationManager.State> { configState ->
        when (configState) {
            is PaymentConfigurationManager.State.HasConfiguration -> action(Transaction.Action.PaymentConfigValue(configState.configuration))
            is PaymentConfigurationManager.State.NoConfiguration -> action(Transaction.Action.NoPaymentConfig)
            is PaymentConfigurationManager.State.Offline -> action(Transaction.Action.NoPaymentConfig)
            is PaymentConfigurationManager.State.WaitingForNetwork -> Unit
            is PaymentConfigurationManager.State.WaitingForRetry -> Unit
            is PaymentConfigurationManager.State.Loading -> Unit
        }
    }

    /**
     * Single entry point for user actions and observer callbacks alike. The next state is computed
     * from the current one inside the update block, and the transition is logged together with the
     * action that caused it. An IllegalTransitionException from reduce is thrown from within that
     * block.
     */
    override fun action(action: Transaction.Action) {
        _state.update { current ->
            reduce(current, action)
                .also { next ->
                    logger.d("State: $current -> $next. Action: $action")
                }
        }
    }

    /**
     * Dispatches to the reducer for the concrete state type. The when has no else branch, so
     * adding a State subtype fails to compile until it gets a branch here. readerOrNull has the
     * same exhaustive shape and needs a branch too.
     */
    internal fun reduce(current: Transaction.State, action: Transaction.Action): Transaction.State {
        return when (current) {
            is Transaction.State.Initial -> reduce(current, action)
            is Transaction.State.CheckingRequirements -> reduce(current, action)
            is Transaction.State.RequirementsDenied -> reduce(current, action)
            is Transaction.State.LoadingPaymentInfo -> reduce(current, action)
            is Transaction.State.LoadingReaders -> reduce(current, action)
            is Transaction.State.NoReaderAvailable -> reduce(current, action)
            is Transaction.State.SelectReader -> reduce(current, action)
            is Transaction.State.ReservingReader -> reduce(current, action)
            is Transaction.State.WaitingReaderConnected -> reduce(current, action)
            is Transaction.State.WaitingReaderTurnedOn -> reduce(current, action)
            is Transaction.State.ReaderUpdating -> reduce(current, action)
            is Transaction.State.UpdateFailed -> reduce(current, action)
            is Transaction.State.ReaderRebooting -> reduce(current, action)
            is Transaction.State.WakingUpReader -> reduce(current, action)
            is Transaction.State.Preparing -> reduce(current, action)
            is Transaction.State.WaitingForGratuity -> reduce(current, action)
            is Transaction.State.SelectingGratuity -> reduce(current, action)
            is Transaction.State.WrongGratuityValue -> reduce(current, action)
            is Transaction.State.SelectInstallment -> reduce(current, action)
            is Transaction.State.SelectingInstallment -> reduce(current, action)
            is Transaction.State.Initializing -> reduce(current, action)
            is Transaction.State.PresentCard -> reduce(current, action)
            is Transaction.State.PreparingAccessibilityConfiguration -> reduce(current, action)
            is Transaction.State.AccessibilityConfiguration -> reduce(current, action)
            is Transaction.State.ConfiguringAccessibilityMode -> reduce(current, action)
            is Transaction.State.CancelingAccessibilityMode -> reduce(current, action)
            is Transaction.State.CardPresented -> reduce(current, action)
            is Transaction.State.PaymentAppList -> reduce(current, action)
            is Transaction.State.SelectingPaymentApp -> reduce(current, action)
            is Transaction.State.PinEntrance -> reduce(current, action)
            is Transaction.State.WrongPinEntered -> reduce(current, action)
            is Transaction.State.Authorizing -> reduce(current, action)
            is Transaction.State.RemoveCard -> reduce(current, action)
            is Transaction.State.Approved -> reduce(current, action)
            is Transaction.State.RequireSignature -> reduce(current, action)
            is Transaction.State.UploadingSignature -> reduce(current, action)
            is Transaction.State.Canceling -> reduce(current, action)
            is Transaction.State.Completed -> reduce(current, action)
            is Transaction.State.Failed -> reduce(current, action)
        }
    }

    /**
     * Only Start is accepted before the transaction begins; any other action throws.
     */
    private fun reduce(current: Transaction.State.Initial, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.Start -> {
                // Zero and negative amounts are rejected at once. An amount of 0 or -5 yields
                // Failed with InvalidArguments and skips requirements and configuration entirely,
                // while an amount of 1 moves on to CheckingRequirements.
                if (0 >= action.info.amount) {
                    Transaction.State.Failed(
                        info = action.info,
                        reason = TransactionFailureReason.InvalidArguments(translations)
                    )
                } else {
                    // Entering CheckingRequirements makes mutate attach the requirements observer,
                    // whose first report drives the next step.
                    Transaction.State.CheckingRequirements(action.info)
                }
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the requirements observer. Cancel fails with CanceledByUser, and NoPaymentConfig
     * is tolerated without a change of state.
     */
    private fun reduce(current: Transaction.State.CheckingRequirements, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.RequirementsGranted ->
                Transaction.State.LoadingPaymentInfo(current.info)

            is Transaction.Action.RequirementsDenied ->
                if (!current.info.isAuthInFlowEnabled && action.requirements.contains(Requirement.Authentication)) {
                    // A missing Authentication requirement ends the transaction only when
                    // authentication cannot run within this flow. For example, a denial of
                    // [Authentication] with isAuthInFlowEnabled false fails with AuthRequired. The
                    // same list with the flag true, or a list without Authentication, moves to
                    // RequirementsDenied holding the list.
                    Transaction.State.Failed(
                        current.info,
                        TransactionFailureReason.AuthRequired(translations)
                    )
                } else
                    Transaction.State.RequirementsDenied(current.info, action.requirements)

            is Transaction.Action.Cancel ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.CanceledByUser(translations)
                )
            is Transaction.Action.NoPaymentConfig ->
                current

            else ->
                throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Stays here while requirements remain denied, storing the list from each new denial, and
     * moves to LoadingPaymentInfo once they are granted. Reader lists, reader taps, reader state
     * and NoPaymentConfig are absorbed, so late callbacks from observers of the states that led
     * here do not throw. NotInitialized fails with AuthRequired.
     */
    private fun reduce(current: Transaction.State.RequirementsDenied, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.RequirementsGranted ->
                Transaction.State.LoadingPaymentInfo(current.info)

            is Transaction.Action.RequirementsDenied ->
                if (!current.info.isAuthInFlowEnabled && action.requirements.contains(Requirement.Authentication)) {
                    // Same Authentication check as in CheckingRequirements, so a later denial that
                    // adds Authentication can still end the transaction.
                    Transaction.State.Failed(
                        current.info,
                        TransactionFailureReason.AuthRequired(translations)
                    )
                } else
                    Transaction.State.RequirementsDenied(current.info, action.requirements)

            is Transaction.Action.Cancel ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.CanceledByUser(translations)
                )

            is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.AuthRequired(translations)
                )

            is Transaction.Action.AvailableReaders,
            is Transaction.Action.SelectReader,
            is Transaction.Action.UpdateReaderState,
            is Transaction.Action.NoPaymentConfig,
            -> current

            else ->
                throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the payment configuration observer, which mutate attaches on entry and detaches as
     * soon as this state is left. Repeated grants are ignored, and a new denial moves back to
     * RequirementsDenied, from which a grant re-enters this state and re-attaches the observer.
     */
    private fun reduce(current: Transaction.State.LoadingPaymentInfo, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.PaymentConfigValue -> {
                // The configuration is merged into the transaction info before validation. The
                // merged info, not the original, is carried into the next state or into the
                // failure.
                val newInfo = current.info.toTransactionInfo(action.config)
                // Ok starts reader discovery with an empty exclusion set; Failed ends the
                // transaction with the reason chosen by the validator.
                when (val validationResult = validator.validate(newInfo, action.config.configs)) {
                    is PaymentMethodValidator.Result.Ok ->
                        Transaction.State.LoadingReaders(newInfo, emptySet())

                    is PaymentMethodValidator.Result.Failed ->
                        Transaction.State.Failed(newInfo, validationResult.reason)
                }
            }

            is Transaction.Action.NoPaymentConfig ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.AuthRequired(translations)
                )


            is Transaction.Action.RequirementsGranted ->
                current

            is Transaction.Action.RequirementsDenied ->
                Transaction.State.RequirementsDenied(current.info, action.requirements)

            is Transaction.Action.Cancel ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.CanceledByUser(translations)
                )

            else ->
                throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the readers provider list. Repeated grants, NoPaymentConfig and SelectReader are
     * absorbed, a denial moves back to RequirementsDenied, and NotInitialized fails with
     * AuthRequired.
     */
    private fun reduce(current: Transaction.State.LoadingReaders, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.AuthRequired(translations)
                )

            is Transaction.Action.AvailableReaders -> {
                // Excluded readers that now report online are released from exclusion before
                // filtering. Example: excluded {A, B} and a list of [A online, C offline] give
                // newExcluded {B} and selectable readers [A, C].
                val newExcluded = removeOnlineReaders(current.excludedReaders, action.readers)
                // Filtering is by tag only, so offline readers that were never excluded are still
                // offered.
                val readers = action.readers.filter { !newExcluded.contains(it.tag) }
                // An empty selectable list, including the case where every listed reader is still
                // excluded, goes to NoReaderAvailable, which keeps watching the provider.
                if (readers.isEmpty())
                    Transaction.State.NoReaderAvailable(current.info, newExcluded)
                else
                    Transaction.State.SelectReader(current.info, readers, newExcluded)
            }

            is Transaction.Action.RequirementsGranted,
            is Transaction.Action.NoPaymentConfig,
            ->
                current


            is Transaction.Action.RequirementsDenied ->
                Transaction.State.RequirementsDenied(current.info, action.requirements)

            is Transaction.Action.Cancel ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.CanceledByUser(translations)
                )

            is Transaction.Action.SelectReader -> current

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for any reader to become selectable, with the same failure, cancel and denial handling
     * as LoadingReaders.
     */
    private fun reduce(current: Transaction.State.NoReaderAvailable, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.AuthRequired(translations)
                )

            is Transaction.Action.AvailableReaders -> {
                // Same release-and-filter step as LoadingReaders. For example, excluded {A} with a
                // list of [A offline] keeps {A} and leaves no selectable reader.
                val newExcluded = removeOnlineReaders(current.excludedReaders, action.readers)
                val readers = action.readers.filter { !newExcluded.contains(it.tag) }
                when {
                    // Any selectable reader moves on to SelectReader, carrying the updated
                    // exclusion set.
                    readers.isNotEmpty() ->
                        Transaction.State.SelectReader(current.info, readers, newExcluded)

                    newExcluded.size != current.excludedReaders.size ->
                        Transaction.State.NoReaderAvailable(current.info, newExcluded)

                    else ->
                        current
                }
            }


            is Transaction.Action.RequirementsGranted,
            is Transaction.Action.NoPaymentConfig,
            -> current

            is Transaction.Action.RequirementsDenied ->
                Transaction.State.RequirementsDenied(current.info, action.requirements)

            is Transaction.Action.Cancel ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.CanceledByUser(translations)
                )

            is Transaction.Action.SelectReader ->
                current

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Offers the filtered readers to the user. A new list recomputes exclusions and the offered
     * readers, and may fall back to NoReaderAvailable. A SelectReader action is looked up by tag
     * among the offered readers only. A tag not on the list yields a new SelectReader with the
     * same readers and exclusions, and a match reserves that reader, keeping its battery state
     * from the list.
     */
    private fun reduce(current: Transaction.State.SelectReader, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.AuthRequired(translations)
                )

            is Transaction.Action.AvailableReaders -> {
                val newExcluded = removeOnlineReaders(current.excludedReaders, action.readers)
                val readers = action.readers.filter { !newExcluded.contains(it.tag) }
                when {
                    // If the update leaves nothing selectable, the offered list is dropped and the
                    // state waits in NoReaderAvailable with the new exclusions.
                    readers.isEmpty() ->
                        Transaction.State.NoReaderAvailable(current.info, newExcluded)

                    else ->
                        Transaction.State.SelectReader(current.info, readers, newExcluded)
                }
            }

            is Transaction.Action.SelectReader ->
                current.readers
                    .find { it.tag == action.tag }
                    ?.let { selectedReader ->
                        Transaction.State.ReservingReader(
                            current.info,
                            SelectedReaderInfo(action.tag, selectedReader.info, selectedReader.batteryState),
                            current.excludedReaders,
                            selectedReader.reader
                        )
                    } ?: Transaction.State.SelectReader(current.info, current.readers, current.excludedReaders)

            is Transaction.Action.RequirementsGranted,
            is Transaction.Action.NoPaymentConfig,
            ->
                current

            is Transaction.Action.RequirementsDenied ->
                Transaction.State.RequirementsDenied(current.info, action.requirements)

            is Transaction.Action.Cancel ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.CanceledByUser(translations)
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Holds the reserved reader, whose state observer mutate attaches on entry, and maps its
     * connection states. Connecting starts a connect wait and Sleeping wakes the reader. Invalid
     * or InTransaction drops back to reader lookup with the current exclusions. An update goes
     * through onUpdatingReader, and readiness moves to Preparing with reader info and stats
     * refreshed from the report.
     */
    private fun reduce(current: Transaction.State.ReservingReader, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.AuthRequired(translations)
                )

            is Transaction.Action.AvailableReaders ->
                if (action.readers.any { it.tag == current.readerInfo.tag }) {
                    // The reserved reader is still listed, so the reservation stands; its online
                    // flag is not checked here.
                    current
                } else if (action.readers.isNotEmpty()) {
                    // The reserved reader vanished from the list. The whole new list, offline
                    // readers included, is offered again with exclusions cleared.
                    Transaction.State.SelectReader(current.info, action.readers, emptySet())
                } else {
                    // No readers at all, so the state waits with an empty exclusion set.
                    Transaction.State.NoReaderAvailable(current.info, emptySet())
                }

            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Connecting ->
                        Transaction.State.WaitingReaderConnected(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = current.excludedReaders,
                            timeoutAt = clock.timeSinceBoot + 20000,
                            reader = current.reader
                        )

                    is ReaderState.Invalid,
                    is ReaderState.InTransaction,
                    ->
                        Transaction.State.LoadingReaders(current.info, current.excludedReaders)

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is ReaderState.Updating ->
                        onUpdatingReader(
                            current = current,
                            info = current.info,
                            readerInfo = current.readerInfo,
                            reader = current.reader,
                            readerState = readerState
                        )

                    is TransactionReaderStates.ReadyForTransaction ->
                        Transaction.State.Preparing(
                            info = current.info,
                            readerInfo = SelectedReaderInfo(
                                current.readerInfo.tag,
                                readerState.info,
                                readerState.stats
                            ),
                            reader = current.reader
                        )

                    else ->
                        current
                }


            is Transaction.Action.RequirementsGranted,
            is Transaction.Action.NoPaymentConfig,
            -> current

            is Transaction.Action.RequirementsDenied ->
                Transaction.State.RequirementsDenied(current.info, action.requirements)

            is Transaction.Action.Cancel ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.CanceledByUser(translations)
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the reserved reader to finish connecting, against a deadline stored in timeoutAt.
     * On entry from ReservingReader the deadline is the clock's timeSinceBoot plus 20000, in the
     * clock's units; entering at 50000, for example, sets 70000.
     */
    private fun reduce(
        current: Transaction.State.WaitingReaderConnected,
        action: Transaction.Action
    ): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.AuthRequired(translations)
                )

            is Transaction.Action.AvailableReaders ->
                when {
                    // While the reserved reader is still listed the wait goes on; otherwise the
                    // reservation is given up, as in ReservingReader.
                    action.readers.find { it.tag == current.readerInfo.tag } != null ->
                        current

                    action.readers.isNotEmpty() ->
                        Transaction.State.SelectReader(current.info, action.readers, emptySet())

                    else ->
                        Transaction.State.NoReaderAvailable(current.info, emptySet())
                }

            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected ->
                        if (!current.readerInfo.capabilities.isIntegratedReader() && clock.timeSinceBoot >= current.timeoutAt) {
                            // A Disconnected report from a reader that is not integrated, arriving
                            // at or after the deadline, switches to waiting for the reader to be
                            // turned on, with a fresh deadline. With timeoutAt 70000, a report at
                            // 69999 keeps waiting, and one at 70000 moves on with timeoutAt 90000.
                            // Integrated readers keep waiting here. The deadline is checked only
                            // when a Disconnected report arrives.
                            Transaction.State.WaitingReaderTurnedOn(
                                info = current.info,
                                readerInfo = current.readerInfo,
                                excludedReaders = current.excludedReaders,
                                timeoutAt = clock.timeSinceBoot + 20000,
                                reader = current.reader
                            )
                        } else current

                    is ReaderState.Invalid,
                    is ReaderState.InTransaction,
                    ->
                        Transaction.State.LoadingReaders(current.info, current.excludedReaders)

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is ReaderState.Updating ->
                        onUpdatingReader(
                            current = current,
                            info = current.info,
                            readerInfo = current.readerInfo,
                            reader = current.reader,
                            readerState = readerState
                        )

                    is TransactionReaderStates.ReadyForTransaction ->
                        Transaction.State.Preparing(
                            current.info,
                            SelectedReaderInfo(current.readerInfo.tag, readerState.info, readerState.stats),
                            current.reader
                        )

                    else -> current
                }

            is Transaction.Action.RequirementsGranted,
            is Transaction.Action.NoPaymentConfig,
            ->
                current

            is Transaction.Action.RequirementsDenied ->
                Transaction.State.RequirementsDenied(current.info, action.requirements)

            is Transaction.Action.Cancel ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.CanceledByUser(translations)
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for a reader that stayed disconnected past the first deadline. It accepts the same
     * reader states as WaitingReaderConnected, except that a Disconnected report past the deadline
     * gives up on this reader instead of extending the wait again.
     */
    private fun reduce(
        current: Transaction.State.WaitingReaderTurnedOn,
        action: Transaction.Action
    ): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.AuthRequired(translations)
                )

            is Transaction.Action.AvailableReaders ->
                when {
                    // While the reserved reader is still listed the wait goes on; otherwise
                    // selection restarts with cleared exclusions.
                    action.readers.find { it.tag == current.readerInfo.tag } != null ->
                        current

                    action.readers.isNotEmpty() ->
                        Transaction.State.SelectReader(current.info, action.readers, emptySet())

                    else ->
                        Transaction.State.NoReaderAvailable(current.info, emptySet())
                }

            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected ->
                        if (clock.timeSinceBoot >= current.timeoutAt) {
                            // Giving up adds the reader's tag to the exclusions, so LoadingReaders
                            // hides it until the provider reports it online. Example: tag R1 with
                            // no exclusions gives {R1}. A later list with R1 offline keeps R1
                            // hidden, and a list with R1 online releases it.
                            Transaction.State.LoadingReaders(
                                current.info,
                                current.excludedReaders + current.readerInfo.tag
                            )
                        } else current

                    is ReaderState.Invalid,
                    is ReaderState.InTransaction,
                    ->
                        Transaction.State.LoadingReaders(current.info, current.excludedReaders)

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is ReaderState.Updating ->
                        onUpdatingReader(
                            current = current,
                            info = current.info,
                            readerInfo = current.readerInfo,
                            reader = current.reader,
                            readerState = readerState
                        )

                    is TransactionReaderStates.ReadyForTransaction ->
                        Transaction.State.Preparing(
                            current.info,
                            SelectedReaderInfo(current.readerInfo.tag, readerState.info, readerState.stats),
                            current.reader
                        )

                    else -> current
                }

            is Transaction.Action.RequirementsGranted,
            is Transaction.Action.NoPaymentConfig,
            ->
                current

            is Transaction.Action.RequirementsDenied ->
                Transaction.State.RequirementsDenied(current.info, action.requirements)

            is Transaction.Action.Cancel ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.CanceledByUser(translations)
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * A mandatory update is running on the reserved reader. The readers provider and requirements
     * observers are detached here, so list updates are ignored, and RequirementsGranted,
     * RequirementsDenied and NoPaymentConfig throw. Disconnected goes back to reserving the same
     * reader with cleared exclusions and Sleeping wakes it. A further Updating report refreshes
     * progress or moves to failure or reboot through onUpdatingReader, and InTransaction throws.
     */
    private fun reduce(current: Transaction.State.ReaderUpdating, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.AuthRequired(translations)
                )

            is Transaction.Action.AvailableReaders ->
                current

            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is ReaderState.InTransaction ->
                        throw IllegalTransitionException(current, action)

                    is ReaderState.Updating ->
                        onUpdatingReader(
                            current = current,
                            info = current.info,
                            readerInfo = current.readerInfo,
                            reader = current.reader,
                            readerState = readerState
                        )

                    else -> current
                }

            is Transaction.Action.Cancel ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.CanceledByUser(translations)
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * The reader is rebooting after an update. Besides the cases ReaderUpdating handles,
     * Configuring waits for the connection with a fresh 20000 deadline and cleared exclusions.
     * ReadyForTransaction moves straight to Preparing, and RebootTimeout restarts reader lookup
     * with no exclusions.
     */
    private fun reduce(current: Transaction.State.ReaderRebooting, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.AuthRequired(translations)
                )

            is Transaction.Action.AvailableReaders ->
                current

            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is ReaderState.InTransaction ->
                        throw IllegalTransitionException(current, action)

                    is ReaderState.Updating ->
                        onUpdatingReader(
                            current = current,
                            info = current.info,
                            readerInfo = current.readerInfo,
                            reader = current.reader,
                            readerState = readerState
                        )

                    is ReaderState.Configuring ->
                        Transaction.State.WaitingReaderConnected(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            timeoutAt = 20000 + clock.timeSinceBoot,
                            reader = current.reader
                        )

                    is TransactionReaderStates.ReadyForTransaction ->
                        Transaction.State.Preparing(
                            current.info,
                            SelectedReaderInfo(current.readerInfo.tag, readerState.info, readerState.stats),
                            current.reader
                        )

                    else -> current
                }

            is Transaction.Action.RebootTimeout ->
                Transaction.State.LoadingReaders(current.info, setOf())


            is Transaction.Action.Cancel ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.CanceledByUser(translations)
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Update failed. This state is handled like ReaderUpdating, so the transaction stays here
     * until the reader disconnects, sleeps, reports another update state, or the user cancels. The
     * failure by itself does not end the transaction.
     */
    private fun reduce(
        current: Transaction.State.UpdateFailed,
        action: Transaction.Action
    ): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.AuthRequired(translations)
                )

            is Transaction.Action.AvailableReaders ->
                current

            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is ReaderState.InTransaction ->
                        throw IllegalTransitionException(current, action)

                    is ReaderState.Updating ->
                        onUpdatingReader(
                            current = current,
                            info = current.info,
                            readerInfo = current.readerInfo,
                            reader = current.reader,
                            readerState = readerState
                        )

                    else -> current
                }

            is Transaction.Action.Cancel ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.CanceledByUser(translations)
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the reader to leave sleep; mutate sends WakeUp once, when this state is entered.
     * Disconnected or Disconnecting restarts reader lookup with no exclusions, FallingInSleep
     * returns to reserving the same reader, and readiness moves to Preparing. Reader lists are
     * ignored, while requirement actions are still handled because the requirements observer stays
     * attached here.
     */
    private fun reduce(
        current: Transaction.State.WakingUpReader,
        action: Transaction.Action
    ): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.AuthRequired(translations)
                )

            is Transaction.Action.AvailableReaders ->
                current

            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected,
                    is ReaderState.Disconnecting,
                    ->
                        Transaction.State.LoadingReaders(current.info, emptySet())

                    is ReaderState.FallingInSleep ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = setOf(),
                            reader = current.reader
                        )

                    is ReaderState.Updating ->
                        onUpdatingReader(
                            current = current,
                            info = current.info,
                            readerInfo = current.readerInfo,
                            reader = current.reader,
                            readerState = readerState
                        )

                    is TransactionReaderStates.ReadyForTransaction ->
                        Transaction.State.Preparing(
                            current.info,
                            SelectedReaderInfo(current.readerInfo.tag, readerState.info, readerState.stats),
                            current.reader
                        )

                    else -> current
                }

            is Transaction.Action.RequirementsGranted,
            is Transaction.Action.NoPaymentConfig,
            ->
                current

            is Transaction.Action.RequirementsDenied ->
                Transaction.State.RequirementsDenied(current.info, action.requirements)

            is Transaction.Action.Cancel ->
                Transaction.State.Failed(
                    current.info,
                    TransactionFailureReason.CanceledByUser(translations)
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * The transaction starts on the reader: entering this state makes mutate send the Start
     * command. Disconnected and FallingInSleep return to reserving the same reader, and if it
     * becomes ready again, re-entering Preparing sends Start once more. Transaction reports go to
     * onTransactionReaderStatesWhilePreparing. From here on, Cancel moves to Canceling, whose
     * entry sends a cancel to the reader, instead of failing directly.
     */
    private fun reduce(current: Transaction.State.Preparing, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized,
            is Transaction.Action.AvailableReaders,
            -> current

            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is ReaderState.FallingInSleep ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is TransactionReaderStates ->
                        onTransactionReaderStatesWhilePreparing(current, readerState)

                    else -> current
                }

            is Transaction.Action.Cancel ->
                Transaction.State.Canceling(
                    info = current.info,
                    readerInfo = current.readerInfo,
                    reader = current.reader
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * The reader asks for an installment plan, and options holds the choices it offered. Apart
     * from a selection, only Declined and the connection states leave this state.
     */
    private fun reduce(
        current: Transaction.State.SelectInstallment,
        action: Transaction.Action
    ): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized,
            is Transaction.Action.AvailableReaders,
            -> current

            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is ReaderState.FallingInSleep ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    else -> current
                }

            is Transaction.Action.Cancel ->
                Transaction.State.Canceling(
                    info = current.info,
                    readerInfo = current.readerInfo,
                    reader = current.reader
                )


            is Transaction.Action.SelectInstallment -> {
                // Matches by card type and installment count rather than by equality, and keeps
                // the instance from the offered list. The command sent on entering
                // SelectingInstallment therefore carries the reader's own option object.
                val option = current.options.find {
                    it.cardType == action.option.cardType
                            && it.installments == action.option.installments
                }
                // An option that is not on offer leaves the state unchanged instead of throwing.
                // The return leaves this reducer directly with the chosen value, which has the
                // same effect as falling through the when.
                return if (option == null) {
                    current
                } else {
                    Transaction.State.SelectingInstallment(
                        info = current.info,
                        readerInfo = current.readerInfo,
                        option = option,
                        reader = current.reader
                    )
                }
            }

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the reader to accept the installment that mutate sent on entry. HasFinalAmount
     * moves to Initializing with the reader's transaction info in place of the stored one.
     */
    private fun reduce(
        current: Transaction.State.SelectingInstallment,
        action: Transaction.Action
    ): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized,
            is Transaction.Action.AvailableReaders,
            -> current

            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is ReaderState.FallingInSleep ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is TransactionReaderStates.HasFinalAmount ->
                        Transaction.State.Initializing(
                            readerState.transaction,
                            current.readerInfo,
                            current.reader
                        )

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    else -> current
                }

            is Transaction.Action.Cancel ->
                Transaction.State.Canceling(
                    info = current.info,
                    readerInfo = current.readerInfo,
                    reader = current.reader
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * The reader requests a gratuity in mode, with limits taken from the reader's request. A user
     * SelectGratuity moves to SelectingGratuity, where mutate validates the value and sends it to
     * the reader. The reader may also move on by itself to installments or to the final amount.
     */
    private fun reduce(
        current: Transaction.State.WaitingForGratuity,
        action: Transaction.Action
    ): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized,
            is Transaction.Action.AvailableReaders,
            -> current

            is Transaction.Action.SelectGratuity ->
                (current.info.paymentConfiguration.gratuityConfiguration)
                    ?.let { config ->
                        val gratuityConfig = PaymentConfiguration.Gratuity(
                            action.mode,
                            config.isAvailable,
                            config.isEnabled,
                            config.minimumVersion,
                            config.maxPercentage,
                            config.allowCents
                        )
                        // When the merchant configuration has a gratuity section, its copy takes
                        // the mode chosen by the user and keeps the other gratuity fields. The new
                        // configuration, otherwise built from the current currency, configs,
                        // account type flag and installment settings, goes into the transaction
                        // info. Without a gratuity section the info passes on unchanged. In both
                        // cases the state's mode stays the one the reader requested.
                        val newPaymentConfig = PaymentConfiguration(
                            currency = current.info.paymentConfiguration.currency,
                            configs = current.info.paymentConfiguration.configs,
                            accountTypeSelectionEnabled = current.info.paymentConfiguration.accountTypeSelectionEnabled,
                            installmentConfig = current.info.paymentConfiguration.installmentConfig,
                            gratuityConfiguration = gratuityConfig
                        )
                        // The gratuity value and the preset flag come from the action unchecked.
                        // They are checked only in mutate, through the gratuity validator.
                        Transaction.State.SelectingGratuity(
                            info = current.info.mutate(newPaymentConfig),
                            readerInfo = current.readerInfo,
                            mode = current.mode,
                            gratuity = action.gratuity,
                            isFromPreset = action.isFromPreset,
                            reader = current.reader
                        )
                    } ?: Transaction.State.SelectingGratuity(
                    info = current.info,
                    readerInfo = current.readerInfo,
                    mode = current.mode,
                    gratuity = action.gratuity,
                    isFromPreset = action.isFromPreset,
                    reader = current.reader
                )

            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.FallingInSleep ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is TransactionReaderStates.RequestingGratuity.GratuityValueInvalid ->
                        Transaction.State.WrongGratuityValue(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            mode = current.mode,
                            message = readerState.error,
                            reader = current.reader
                        )

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    is TransactionReaderStates.SelectingInstallment ->
                        Transaction.State.SelectInstallment(
                            readerState.transaction,
                            current.readerInfo,
                            readerState.options,
                            current.reader
                        )

                    is TransactionReaderStates.HasFinalAmount ->
                        Transaction.State.Initializing(
                            readerState.transaction,
                            current.readerInfo,
                            current.reader
                        )

                    else -> current
                }

            is Transaction.Action.Cancel ->
                Transaction.State.Canceling(
                    info = current.info,
                    readerInfo = current.readerInfo,
                    reader = current.reader
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the reader's answer to the gratuity that mutate sent on entry.
     * GratuityValueInvalid sends the user to WrongGratuityValue with the reader's message.
     * Installments or a final amount carry the reader's transaction info forward.
     */
    private fun reduce(
        current: Transaction.State.SelectingGratuity,
        action: Transaction.Action
    ): Transaction.State {
        // A second SelectGratuity is absorbed together with the reader list actions, so another
        // tap while the first value is pending changes nothing.
        return when (action) {
            is Transaction.Action.NotInitialized,
            is Transaction.Action.AvailableReaders,
            is Transaction.Action.SelectGratuity,
            -> current

            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.FallingInSleep ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is TransactionReaderStates.RequestingGratuity.GratuityValueInvalid ->
                        Transaction.State.WrongGratuityValue(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            mode = current.mode,
                            message = readerState.error,
                            reader = current.reader
                        )

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    is TransactionReaderStates.SelectingInstallment ->
                        Transaction.State.SelectInstallment(
                            readerState.transaction,
                            current.readerInfo,
                            readerState.options,
                            current.reader
                        )

                    is TransactionReaderStates.HasFinalAmount ->
                        Transaction.State.Initializing(
                            readerState.transaction,
                            current.readerInfo,
                            current.reader
                        )

                    else -> current
                }

            is Transaction.Action.Cancel ->
                Transaction.State.Canceling(
                    info = current.info,
                    readerInfo = current.readerInfo,
                    reader = current.reader
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Shows the reader's error for the rejected gratuity. A new SelectGratuity goes straight to
     * SelectingGratuity with the stored info, without the configuration rewrite done in
     * WaitingForGratuity. A fresh gratuity request from the reader returns to WaitingForGratuity
     * with its new mode and limits.
     */
    private fun reduce(
        current: Transaction.State.WrongGratuityValue,
        action: Transaction.Action
    ): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized,
            is Transaction.Action.AvailableReaders,
            -> current

            is Transaction.Action.SelectGratuity ->
                Transaction.State.SelectingGratuity(
                    info = current.info,
                    readerInfo = current.readerInfo,
                    mode = current.mode,
                    gratuity = action.gratuity,
                    isFromPreset = action.isFromPreset,
                    reader = current.reader
                )

            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.FallingInSleep ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is TransactionReaderStates.RequestingGratuity ->
                        Transaction.State.WaitingForGratuity(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            mode = readerState.requestType,
                            maxPercentage = readerState.maxPercentage,
                            allowCents = readerState.allowCents,
                            reader = current.reader
                        )

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    else -> current
                }

            is Transaction.Action.Cancel ->
                Transaction.State.Canceling(
                    info = current.info,
                    readerInfo = current.readerInfo,
                    reader = current.reader
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * The final amount is known; this state waits for the reader to report Preparing along with
     * its card stats.
     */
    private fun reduce(current: Transaction.State.Initializing, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized,
            is Transaction.Action.AvailableReaders,
            -> current

            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.FallingInSleep ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    is TransactionReaderStates.Preparing -> {
                        // The card may already be in the reader. With a presented card the flow
                        // goes straight to CardPresented, with the entry mode taken from the
                        // stats, and skips the prompt to present a card.
                        if (readerState.stats.cardPresenceState.isCardPresented) {
                            Transaction.State.CardPresented(
                                current.info,
                                current.readerInfo,
                                cardEntryMode = readerState.stats.toCardEntryMode(),
                                reader = current.reader
                            )
                        } else {
                            // Otherwise the user is asked to present a card, offered the
                            // accessibility modes the reader supports.
                            Transaction.State.PresentCard(
                                current.info,
                                current.readerInfo,
                                current.reader.availableAccessibilityModes,
                                reader = current.reader
                            )
                        }
                    }

                    else -> current
                }

            is Transaction.Action.Cancel ->
                Transaction.State.Canceling(
                    info = current.info,
                    readerInfo = current.readerInfo,
                    reader = current.reader
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the card. SelectAccessibilityMode starts the accessibility setup, and its entry
     * makes mutate ask the reader for that mode. A PinEntrance report moves to PIN entry with the
     * entry mode fixed as Contactless and skipping disabled.
     */
    private fun reduce(current: Transaction.State.PresentCard, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders,
            is Transaction.Action.NotInitialized,
            -> current

            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.FallingInSleep ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    is TransactionReaderStates.Preparing -> {
                        // Checked in order, so a presented card is handled before any change of
                        // transaction info.
                        when {
                            // The isCardPresented check guards toCardEntryMode, which raises
                            // AssertionError when no card is present.
                            readerState.stats.cardPresenceState.isCardPresented ->
                                Transaction.State.CardPresented(
                                    current.info,
                                    current.readerInfo,
                                    cardEntryMode = readerState.stats.toCardEntryMode(),
                                    reader = current.reader
                                )

                            // Identity comparison: any new TransactionInfo instance from the
                            // reader replaces the stored one, even one equal in content. The
                            // accessibility modes already on the state are kept.
                            readerState.transaction !== current.info ->
                                Transaction.State.PresentCard(
                                    readerState.transaction,
                                    current.readerInfo,
                                    current.availableAccessibilityModes,
                                    reader = current.reader
                                )

                            else -> current
                        }
                    }

                    is TransactionReaderStates.PinEntrance ->
                        Transaction.State.PinEntrance(
                            current.info,
                            current.readerInfo,
                            CardEntryMode.Contactless,
                            canSkipPin = false,
                            digits = readerState.digits,
                            reader = current.reader
                        )

                    else -> current
                }

            is Transaction.Action.SelectAccessibilityMode -> Transaction.State.PreparingAccessibilityConfiguration(
                info = current.info,
                readerInfo = current.readerInfo,
                accessibilityMode = action.mode,
                reader = current.reader
            )

            is Transaction.Action.Cancel ->
                Transaction.State.Canceling(
                    info = current.info,
                    readerInfo = current.readerInfo,
                    reader = current.reader
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the reader to answer the accessibility mode request. SelectAccessibilityMode and
     * Cancel are both absorbed, so the user cannot cancel until the reader replies.
     * NotInitialized, AvailableReaders and requirement actions have no branch and throw.
     */
    private fun reduce(current: Transaction.State.PreparingAccessibilityConfiguration, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.FallingInSleep ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is TransactionReaderStates.SelectingAccessibilityMode ->
                        Transaction.State.AccessibilityConfiguration(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            accessibilityMode = readerState.mode,
                            accessibilityConfigurations = readerState.configs,
                            reader = current.reader
                        )

                    is TransactionReaderStates.Preparing -> {
                        when {
                            // If the reader goes back to Preparing instead, the flow continues as
                            // in PresentCard. A presented card moves to CardPresented, and a new
                            // transaction instance returns to PresentCard with the reader's
                            // current modes.
                            readerState.stats.cardPresenceState.isCardPresented ->
                                Transaction.State.CardPresented(
                                    current.info,
                                    current.readerInfo,
                                    cardEntryMode = readerState.stats.toCardEntryMode(),
                                    reader = current.reader
                                )

                            readerState.transaction !== current.info ->
                                Transaction.State.PresentCard(
                                    readerState.transaction,
                                    current.readerInfo,
                                    current.reader.availableAccessibilityModes,
                                    reader = current.reader
                                )

                            else -> current
                        }
                    }

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    else -> current
                }
            is Transaction.Action.SelectAccessibilityMode -> current
            is Transaction.Action.Cancel -> current
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Shows the configurations the reader offered for the chosen mode. ConfigureAccessibilityMode
     * applies one and CancelAccessibilityConfiguration backs out, and mutate sends the matching
     * reader command for each. Cancel here cancels the whole transaction. NotInitialized and
     * AvailableReaders throw in this state.
     */
    private fun reduce(current: Transaction.State.AccessibilityConfiguration, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.FallingInSleep ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    else -> current
                }
            is Transaction.Action.SelectAccessibilityMode -> current
            is Transaction.Action.ConfigureAccessibilityMode -> Transaction.State.ConfiguringAccessibilityMode(
                info = current.info,
                readerInfo = current.readerInfo,
                accessibilityMode = current.accessibilityMode,
                accessibilityConfiguration = action.configuration,
                reader = current.reader
            )
            is Transaction.Action.CancelAccessibilityConfiguration -> Transaction.State.CancelingAccessibilityMode(
                info = current.info,
                readerInfo = current.readerInfo,
                reader = current.reader
            )
            is Transaction.Action.Cancel -> Transaction.State.Canceling(
                info = current.info,
                readerInfo = current.readerInfo,
                reader = current.reader
            )
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the reader to apply the configuration. TransactionStarted returns to Preparing;
     * because the old state is ConfiguringAccessibilityMode, mutate does not send Start a second
     * time.
     */
    private fun reduce(current: Transaction.State.ConfiguringAccessibilityMode, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized -> current
            is Transaction.Action.AvailableReaders -> current

            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.FallingInSleep ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is TransactionReaderStates.TransactionStarted ->
                        Transaction.State.Preparing(current.info, current.readerInfo, current.reader)

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    else -> current
                }
            is Transaction.Action.Cancel -> Transaction.State.Canceling(
                info = current.info,
                readerInfo = current.readerInfo,
                reader = current.reader
            )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Same as ConfiguringAccessibilityMode except for Declined. TransactionStarted returns to
     * Preparing without a new Start, and a Declined report leaves the state unchanged.
     */
    private fun reduce(current: Transaction.State.CancelingAccessibilityMode, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.NotInitialized -> current
            is Transaction.Action.AvailableReaders -> current

            is Transaction.Action.UpdateReaderState ->
                when (action.state) {
                    is ReaderState.Disconnected ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.FallingInSleep ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is TransactionReaderStates.TransactionStarted ->
                        Transaction.State.Preparing(current.info, current.readerInfo, current.reader)

                    else -> current
                }
            is Transaction.Action.Cancel -> Transaction.State.Canceling(
                info = current.info,
                readerInfo = current.readerInfo,
                reader = current.reader
            )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * A card has been detected. Disconnected restarts reader lookup rather than reserving the same
     * reader again. The reader may ask for an application choice or a PIN, or move straight to
     * authorization or validation. PIN skipping is offered only when the reader's configuration
     * supports PIN bypass and the card was inserted as Chip, so contactless and magstripe cards
     * never get it.
     */
    private fun reduce(current: Transaction.State.CardPresented, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders,
            is Transaction.Action.NotInitialized,
            -> current

            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected,
                    ->
                        Transaction.State.LoadingReaders(current.info, emptySet())

                    is ReaderState.FallingInSleep ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is TransactionsInitializer.State.SelectExtApp ->
                        Transaction.State.PaymentAppList(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            readerState.apps,
                            reader = current.reader
                        )

                    is TransactionReaderStates.Preparing -> {
                        // Removal is checked first, so toCardEntryMode is only called once a card
                        // is known to be present, which it requires.
                        when {
                            // The card was taken away before the next step, so the user is asked
                            // for it again, with the reader's accessibility modes.
                            !readerState.stats.cardPresenceState.isCardPresented ->
                                Transaction.State.PresentCard(
                                    current.info,
                                    current.readerInfo,
                                    current.reader.availableAccessibilityModes,
                                    reader = current.reader
                                )

                            // The card was presented another way, such as a swipe after a chip
                            // read, so the entry mode is updated from the stats.
                            readerState.stats.toCardEntryMode() != current.cardEntryMode ->
                                Transaction.State.CardPresented(
                                    current.info,
                                    current.readerInfo,
                                    cardEntryMode = readerState.stats.toCardEntryMode(),
                                    reader = current.reader
                                )

                            // Same card and entry mode, but a new transaction instance from the
                            // reader: the card state is kept with the new info.
                            readerState.transaction !== current.info ->
                                Transaction.State.CardPresented(
                                    readerState.transaction,
                                    current.readerInfo,
                                    current.cardEntryMode,
                                    reader = current.reader
                                )

                            else -> current
                        }
                    }

                    is TransactionReaderStates.PinEntrance ->
                        Transaction.State.PinEntrance(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            canSkipPin = readerState.configuration.pinByPassSupport == PinByPassSupported.Supported &&
                                    current.cardEntryMode == CardEntryMode.Chip,
                            digits = readerState.digits,
                            reader = current.reader
                        )

                    is TransactionReaderStates.Authorizing ->
                        Transaction.State.Authorizing(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            reader = current.reader
                        )

                    is TransactionReaderStates.Validating ->
                        Transaction.State.Authorizing(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            reader = current.reader
                        )

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    else -> current
                }

            is Transaction.Action.Cancel ->
                Transaction.State.Canceling(
                    info = current.info,
                    readerInfo = current.readerInfo,
                    reader = current.reader
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * The reader asks the user to choose among the card applications in apps. SelectPaymentsApp
     * picks by position. The index must lie within apps and the element must be a CardPaymentApp,
     * otherwise the indexing or the cast throws out of the reducer. A repeated SelectExtApp report
     * replaces the list.
     */
    private fun reduce(current: Transaction.State.PaymentAppList, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders,
            is Transaction.Action.NotInitialized,
            -> current

            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected,
                    ->
                        Transaction.State.LoadingReaders(current.info, emptySet())

                    is ReaderState.FallingInSleep ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is TransactionsInitializer.State.SelectExtApp ->
                        Transaction.State.PaymentAppList(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            readerState.apps,
                            reader = current.reader
                        )

                    is TransactionReaderStates.Authorizing ->
                        Transaction.State.Authorizing(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            reader = current.reader
                        )

                    is TransactionReaderStates.Validating ->
                        Transaction.State.Authorizing(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            reader = current.reader
                        )

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    else -> current
                }

            is Transaction.Action.SelectPaymentsApp ->
                Transaction.State.SelectingPaymentApp(
                    current.info,
                    current.readerInfo,
                    current.cardEntryMode,
                    current.apps[action.appIndex] as CardPaymentApp,
                    reader = current.reader
                )

            is Transaction.Action.Cancel ->
                Transaction.State.Canceling(
                    info = current.info,
                    readerInfo = current.readerInfo,
                    reader = current.reader
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the reader to accept the chosen application, which mutate sent by its id on entry.
     * Initialized returns to CardPresented with the same entry mode, where the payment continues.
     */
    private fun reduce(current: Transaction.State.SelectingPaymentApp, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.AvailableReaders,
            is Transaction.Action.NotInitialized,
            -> current

            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected,
                    ->
                        Transaction.State.LoadingReaders(current.info, emptySet())

                    is ReaderState.FallingInSleep ->
                        Transaction.State.ReservingReader(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            excludedReaders = emptySet(),
                            reader = current.reader
                        )

                    is ReaderState.Sleeping ->
                        Transaction.State.WakingUpReader(
                            current.info,
                            current.readerInfo,
                            current.reader
                        )

                    is TransactionsInitializer.State.Initialized ->
                        Transaction.State.CardPresented(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            reader = current.reader
                        )

                    is TransactionReaderStates.Authorizing ->
                        Transaction.State.Authorizing(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            reader = current.reader
                        )

                    is TransactionReaderStates.Validating ->
                        Transaction.State.Authorizing(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            reader = current.reader
                        )

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    else -> current
                }

            is Transaction.Action.Cancel ->
                Transaction.State.Canceling(
                    info = current.info,
                    readerInfo = current.readerInfo,
                    reader = current.reader
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * PIN entry runs on the reader. digits is refreshed from each PinEntrance report, while
     * canSkipPin stays as set on entry. Losing the reader now, through disconnection or sleep,
     * fails with ReaderDisconnected instead of reconnecting. Preparing, Authorizing and Validating
     * all move to Authorizing with the reader's transaction info.
     */
    private fun reduce(current: Transaction.State.PinEntrance, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected ->
                        Transaction.State.Failed(
                            current.info,
                            TransactionFailureReason.ReaderDisconnected(translations)
                        )

                    is ReaderState.Sleeping,
                    is ReaderState.FallingInSleep,
                    ->
                        Transaction.State.Failed(
                            current.info,
                            TransactionFailureReason.ReaderDisconnected(translations)
                        )

                    is TransactionReaderStates.Preparing ->
                        Transaction.State.Authorizing(
                            readerState.transaction,
                            current.readerInfo,
                            cardEntryMode = current.cardEntryMode,
                            reader = current.reader
                        )

                    is TransactionReaderStates.PinEntrance ->
                        Transaction.State.PinEntrance(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            cardEntryMode = current.cardEntryMode,
                            canSkipPin = current.canSkipPin,
                            digits = readerState.digits,
                            reader = current.reader
                        )

                    is TransactionReaderStates.WrongPin ->
                        Transaction.State.WrongPinEntered(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            readerState.lastAttempt,
                            current.canSkipPin,
                            reader = current.reader
                        )

                    is TransactionReaderStates.Authorizing ->
                        Transaction.State.Authorizing(
                            readerState.transaction,
                            current.readerInfo,
                            current.cardEntryMode,
                            reader = current.reader
                        )

                    is TransactionReaderStates.Validating ->
                        Transaction.State.Authorizing(
                            readerState.transaction,
                            current.readerInfo,
                            current.cardEntryMode,
                            reader = current.reader
                        )

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    else -> current
                }

            is Transaction.Action.Cancel ->
                Transaction.State.Canceling(
                    info = current.info,
                    readerInfo = current.readerInfo,
                    reader = current.reader
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * After a wrong PIN, only a new PinEntrance report resumes entry, carrying over the entry mode
     * and the skip flag; lastAttempt is stored from the reader. Other transaction reports,
     * Authorizing included, leave the state unchanged.
     */
    private fun reduce(current: Transaction.State.WrongPinEntered, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected ->
                        Transaction.State.Failed(
                            current.info,
                            TransactionFailureReason.ReaderDisconnected(translations)
                        )

                    is ReaderState.Sleeping,
                    is ReaderState.FallingInSleep,
                    ->
                        Transaction.State.Failed(
                            current.info,
                            TransactionFailureReason.ReaderDisconnected(translations)
                        )

                    is TransactionReaderStates.PinEntrance ->
                        Transaction.State.PinEntrance(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            cardEntryMode = current.cardEntryMode,
                            canSkipPin = current.canSkipPin,
                            digits = readerState.digits,
                            reader = current.reader
                        )

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    else -> current
                }

            is Transaction.Action.Cancel ->
                Transaction.State.Canceling(
                    info = current.info,
                    readerInfo = current.readerInfo,
                    reader = current.reader
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Authorization is in progress. Cancel has no branch here and throws
     * IllegalTransitionException, as does every action other than a reader update. Disconnection
     * or sleep fails with ReaderDisconnected. A Preparing report restarts card handling with the
     * reader's transaction info, and PinEntrance asks for the PIN with skipping disabled.
     */
    private fun reduce(current: Transaction.State.Authorizing, action: Transaction.Action): Transaction.State =
        when (action) {
            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected,
                    is ReaderState.FallingInSleep,
                    is ReaderState.Sleeping,
                    ->
                        Transaction.State.Failed(
                            current.info,
                            TransactionFailureReason.ReaderDisconnected(translations)
                        )

                    is TransactionReaderStates.Preparing ->
                        if (readerState.stats.cardPresenceState.isCardPresented)
                            // Both branches replace the stored info with the reader's transaction
                            // info. The entry mode here is read from the current stats, not kept
                            // from the first read.
                            Transaction.State.CardPresented(
                                info = readerState.transaction,
                                readerInfo = current.readerInfo,
                                cardEntryMode = readerState.stats.toCardEntryMode(),
                                reader = current.reader
                            )
                        else
                            Transaction.State.PresentCard(
                                readerState.transaction,
                                current.readerInfo,
                                current.reader.availableAccessibilityModes,
                                reader = current.reader
                            )

                    is TransactionReaderStates.PinEntrance ->
                        Transaction.State.PinEntrance(
                            current.info,
                            current.readerInfo,
                            cardEntryMode = current.cardEntryMode,
                            canSkipPin = false,
                            digits = readerState.digits,
                            reader = current.reader
                        )

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    is TransactionReaderStates.SignatureRequired ->
                        Transaction.State.RequireSignature(
                            info = current.info,
                            readerInfo = current.readerInfo,
                            cardEntryMode = current.cardEntryMode, // Use cardEntryMode from first read.
                            cardInfo = CardInfo(
                                cardHolderName = readerState.payload.cardHolderName,
                                lastDigits = readerState.payload.cardLastDigits,
                                cardType = readerState.payload.cardType
                            ),
                            merchantInfo = readerState.merchantInfo,
                            reader = current.reader
                        )

                    is TransactionReaderStates.RemoveCard -> {
                        // RemoveCard is acted on only when the stats show an inserted card. For
                        // any other presence state, this state waits for the next report.
                        when (readerState.stats.cardPresenceState) {
                            CardPresenceState.CardInserted ->
                                Transaction.State.RemoveCard(
                                    current.info,
                                    current.readerInfo,
                                    current.cardEntryMode,
                                    payload = readerState.payload,
                                    reader = current.reader
                                )

                            else -> current
                        }
                    }

                    is TransactionReaderStates.ApprovedMessage ->
                        Transaction.State.Approved(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            payload = readerState.payload,
                            reader = current.reader
                        )

                    is TransactionReaderStates.Completing ->
                        Transaction.State.Completed(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            result = readerState.payload.toResult(),
                            payload = readerState.payload
                        )

                    else -> current
                }

            else -> throw IllegalTransitionException(current, action)
        }

    /**
     * Waits for a signature from the user. UploadSignature moves to UploadingSignature, whose
     * entry sends the image to the reader once. Cancel is accepted here, unlike in Authorizing.
     */
    private fun reduce(current: Transaction.State.RequireSignature, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected,
                    is ReaderState.FallingInSleep,
                    is ReaderState.Sleeping,
                    ->
                        Transaction.State.Failed(
                            current.info,
                            TransactionFailureReason.ReaderDisconnected(translations)
                        )

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    else -> current
                }

            is Transaction.Action.Cancel ->
                Transaction.State.Canceling(current.info, current.readerInfo, reader = current.reader)

            is Transaction.Action.UploadSignature ->
                Transaction.State.UploadingSignature(
                    info = current.info,
                    readerInfo = current.readerInfo,
                    cardEntryMode = current.cardEntryMode,
                    signature = action.signature,
                    reader = current.reader
                )

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the reader's verdict after the signature. Cancel has no branch and throws, and
     * approval, card removal and completion follow the same rules as in Authorizing.
     */
    private fun reduce(current: Transaction.State.UploadingSignature, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Disconnected,
                    is ReaderState.FallingInSleep,
                    is ReaderState.Sleeping,
                    ->
                        Transaction.State.Failed(
                            current.info,
                            TransactionFailureReason.ReaderDisconnected(translations)
                        )

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    is TransactionReaderStates.ApprovedMessage ->
                        Transaction.State.Approved(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            payload = readerState.payload,
                            reader = current.reader
                        )

                    is TransactionReaderStates.RemoveCard -> {
                        // As in Authorizing, only an inserted card needs removal; other presence
                        // states wait for completion.
                        when (readerState.stats.cardPresenceState) {
                            CardPresenceState.CardInserted ->
                                Transaction.State.RemoveCard(
                                    current.info,
                                    current.readerInfo,
                                    current.cardEntryMode,
                                    payload = readerState.payload,
                                    reader = current.reader
                                )

                            else -> current
                        }
                    }

                    is TransactionReaderStates.Completing ->
                        Transaction.State.Completed(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            result = readerState.payload.toResult(),
                            payload = readerState.payload
                        )

                    else -> current
                }

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * The reader approved the payment. Losing the reader now completes the transaction with the
     * stored payload rather than failing, and Cancel is ignored. A RemoveCard report with an
     * inserted card stores the reader's new payload in RemoveCard, while Completing uses the
     * payload stored here, not the one in the report.
     */
    private fun reduce(current: Transaction.State.Approved, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Sleeping,
                    is ReaderState.FallingInSleep,
                    is ReaderState.Disconnected,
                    ->
                        Transaction.State.Completed(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            result = current.payload.toResult(),
                            payload = current.payload
                        )

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    is TransactionReaderStates.RemoveCard ->
                        when (readerState.stats.cardPresenceState) {
                            // Only an inserted card leads to RemoveCard; a contactless or swiped
                            // card stays Approved until Completing or disconnection.
                            CardPresenceState.CardInserted ->
                                Transaction.State.RemoveCard(
                                    current.info,
                                    current.readerInfo,
                                    current.cardEntryMode,
                                    payload = readerState.payload,
                                    reader = current.reader
                                )

                            else -> current
                        }

                    is TransactionReaderStates.Completing ->
                        Transaction.State.Completed(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            result = current.payload.toResult(),
                            payload = current.payload
                        )

                    else -> current
                }

            is Transaction.Action.Cancel ->
                current

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Waits for the card to be taken out. As in Approved, disconnection, sleep and Completing all
     * finish with the stored payload, Declined still fails, and Cancel is ignored.
     */
    private fun reduce(current: Transaction.State.RemoveCard, action: Transaction.Action): Transaction.State {
        return when (action) {
            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Sleeping,
                    is ReaderState.FallingInSleep,
                    is ReaderState.Disconnected,
                    ->
                        Transaction.State.Completed(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            result = current.payload.toResult(),
                            payload = current.payload
                        )

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    is TransactionReaderStates.Completing ->
                        Transaction.State.Completed(
                            current.info,
                            current.readerInfo,
                            current.cardEntryMode,
                            result = current.payload.toResult(),
                            payload = current.payload
                        )

                    else -> current
                }

            is Transaction.Action.Cancel ->
                current

            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * The reader may still finish the payment after the cancel was sent. Completing then wins and
     * yields Completed, with the entry mode taken from the reader stats, or none when the stats
     * show no card (already removed).
     */
    private fun reduce(current: Transaction.State.Canceling, action: Transaction.Action): Transaction.State =
        when (action) {
            is Transaction.Action.UpdateReaderState ->
                when (val readerState = action.state) {
                    is ReaderState.Sleeping,
                    is ReaderState.FallingInSleep,
                    is ReaderState.Disconnected,
                    ->
                        Transaction.State.Failed(current.info, TransactionFailureReason.CanceledByUser(translations))

                    is TransactionReaderStates.Declined ->
                        Transaction.State.Failed(current.info, reason = readerState.reason)

                    is TransactionReaderStates.Completing ->
                        Transaction.State.Completed(
                            current.info,
                            current.readerInfo,
                            cardEntryMode = if (readerState.stats.cardPresenceState.isCardPresented) readerState.stats.toCardEntryMode() else null,
                            result = readerState.payload.toResult(),
                            payload = readerState.payload
                        )

                    else -> current
                }

            is Transaction.Action.Cancel ->
                current

            else -> throw IllegalTransitionException(current, action)
        }

    /**
     * Terminal state. Reader updates still arriving are absorbed and any other action throws.
     * mutate drops the reader subscription on entry, because readerOrNull returns null here.
     */
    private fun reduce(current: Transaction.State.Completed, action: Transaction.Action): Transaction.State =
        when (action) {
            is Transaction.Action.UpdateReaderState -> current
            else -> throw IllegalTransitionException(current, action)
        }

    /**
     * Terminal state. Late reader lists, reader updates and reader taps are absorbed; anything
     * else, Cancel included, throws.
     */
    private fun reduce(current: Transaction.State.Failed, action: Transaction.Action): Transaction.State =
        when (action) {
            is Transaction.Action.AvailableReaders,
            is Transaction.Action.UpdateReaderState,
            is Transaction.Action.SelectReader,
            -> current

            else -> throw IllegalTransitionException(current, action)
        }

    /**
     * Handles the reader's transaction reports while Preparing. Declined fails with the reader's
     * reason, and a gratuity request waits for the user with the reader's mode and limits.
     * Installments offer the reader's options, a final amount moves to Initializing, and any other
     * report keeps Preparing. The installment and final-amount transitions take the reader's
     * transaction info; the others keep the stored one.
     */
    private fun onTransactionReaderStatesWhilePreparing(
        current: Transaction.State.Preparing,
        state: TransactionReaderStates
    ): Transaction.State {
        // The reader reports a different transaction: start over with reader lookup
        if (state.transaction.id != current.info.id) {
            // Exclusions are cleared and the stored info is kept rather than the reader's.
            // LoadingReaders holds no reader, so leaving Preparing this way also drops the reader
            // subscription.
            return Transaction.State.LoadingReaders(current.info, emptySet())
        }
        return when (state) {
            is TransactionReaderStates.Declined ->
                Transaction.State.Failed(current.info, state.reason)

            is TransactionReaderStates.RequestingGratuity ->
                Transaction.State.WaitingForGratuity(
                    current.info,
                    current.readerInfo,
                    state.requestType,
                    state.maxPercentage,
                    state.allowCents,
                    current.reader
                )

            is TransactionReaderStates.SelectingInstallment ->
                Transaction.State.SelectInstallment(
                    state.transaction,
                    current.readerInfo,
                    state.options,
                    current.reader
                )

            is TransactionReaderStates.HasFinalAmount ->
                Transaction.State.Initializing(
                    state.transaction,
                    current.readerInfo,
                    current.reader
                )

            else -> current
        }
    }

    /**
     * Shared handler for Updating reports from the connection and update states; it returns
     * current when nothing applies. Mandatory updates map the reader's update sub-state to
     * ReaderUpdating, UpdateFailed or ReaderRebooting, each with reader info and stats refreshed
     * from the report. Optional updates never enter those states.
     */
    private fun onUpdatingReader(
        current: Transaction.State,
        info: TransactionInfo,
        readerInfo: SelectedReaderInfo,
        reader: Reader,
        readerState: ReaderState.Updating
    ): Transaction.State {
        // Any softwareUpdate value other than Necessary counts as optional.
        if (readerState.configuration.softwareUpdate != ReaderSoftwareUpdate.Necessary) {
            // Optional update: continue as soon as the reader is ready for a transaction
            val isReady = readerState is TransactionReaderStates.ReadyForTransaction
            return when {
                // In the four connection-waiting states, a report that is also ReadyForTransaction
                // moves to Preparing; without it, each of those states stays as it is.
                current is Transaction.State.ReservingReader && isReady ->
                    Transaction.State.Preparing(
                        info,
                        SelectedReaderInfo(current.readerInfo.tag, readerState.info, readerState.stats),
                        reader
                    )

                current is Transaction.State.WakingUpReader && isReady ->
                    Transaction.State.Preparing(
                        info,
                        SelectedReaderInfo(current.readerInfo.tag, readerState.info, readerState.stats),
                        reader
                    )

                current is Transaction.State.WaitingReaderConnected && isReady ->
                    Transaction.State.Preparing(
                        info,
                        SelectedReaderInfo(current.readerInfo.tag, readerState.info, readerState.stats),
                        reader
                    )

                current is Transaction.State.WaitingReaderTurnedOn && isReady ->
                    Transaction.State.Preparing(
                        info,
                        SelectedReaderInfo(current.readerInfo.tag, readerState.info, readerState.stats),
                        reader
                    )

                // The update states are entered only for a Necessary update. An optional update
                // reported in one of them raises AssertionError, which is not an
                // IllegalTransitionException.
                current is Transaction.State.ReaderUpdating ->
                    throw AssertionError("Updating state should be possible only for mandatory update")

                current is Transaction.State.UpdateFailed ->
                    throw AssertionError("Updating state should be possible only for mandatory update")

                current is Transaction.State.ReaderRebooting ->
                    throw AssertionError("Updating state should be possible only for mandatory update")

                else -> current
            }
        }
        // For a mandatory update the sub-state decides, and other Updating reports leave the state
        // unchanged. Started requires the stats to show an InProgress update status, otherwise
        // toUpdateProgress raises AssertionError.
        return when (readerState) {
            is UpdateReaderStates.Started ->
                Transaction.State.ReaderUpdating(
                    info,
                    SelectedReaderInfo(readerInfo.tag, readerState.info, readerState.stats),
                    readerState.stats.toUpdateProgress(),
                    reader
                )

            is UpdateReaderStates.Failed ->
                Transaction.State.UpdateFailed(
                    info,
                    SelectedReaderInfo(readerInfo.tag, readerState.info, readerState.stats),
                    readerState.error,
                    reader
                )

            is UpdateReaderStates.Rebooting ->
                Transaction.State.ReaderRebooting(
                    info,
                    SelectedReaderInfo(readerInfo.tag, readerState.info, readerState.stats),
                    reader
                )

            else -> current
        }
    }

    // Readers that are online again are no longer excluded
    private fun removeOnlineReaders(excludedReaders: Set<String>, readers: List<AvailableReader>): Set<String> =
        excludedReaders - readers.asSequence().filter { it.isOnline }.map { it.tag }

    /**
     * Maps the reader's card presence to how the card was read: inserted is Chip, swiped is
     * Magstripe, and a contactless read is Contactless.
     */
    private fun CardReaderStats.toCardEntryMode(): CardEntryMode =
        when (cardPresenceState) {
            // Every caller checks isCardPresented before calling, so these two cases raise
            // AssertionError instead of returning a default mode.
            CardPresenceState.Unknown -> throw AssertionError()
            CardPresenceState.NotPresented -> throw AssertionError()
            CardPresenceState.CardInserted -> CardEntryMode.Chip
            CardPresenceState.CardSwiped -> CardEntryMode.Magstripe
            CardPresenceState.CtlsCardRead -> CardEntryMode.Contactless
        }

    /**
     * Progress of a running update, used for ReaderUpdating. Any status other than InProgress
     * raises AssertionError, with the status in the message.
     */
    private fun CardReaderStats.toUpdateProgress(): Double {
        // Read into a local so that the type check below smart-casts it for the progress read.
        val status = updateStatus
        if (status !is ReaderUpdateStatus.InProgress) {
            throw AssertionError("Unsupported reader update status $status")
        }
        return status.progress
    }

    /**
     * Side effects of one transition, given the previous and the next state. Reader commands go
     * first. Then the payment config, readers provider and requirements observers are attached or
     * detached when entering or leaving the states that need them. Then the transition is
     * reported, and last the reader-state subscription follows the reader held by the new state.
     */
    internal fun mutate(old: Transaction.State, state: Transaction.State) {
        // The Preparing, WakingUpReader and UploadingSignature commands are sent only on entry
        // from a different state. The other branches do not look at old and send their command
        // every time they are called with that target state.
        when (state) {
            is Transaction.State.Preparing -> {
                // Start is skipped when coming back from the accessibility steps. Those steps
                // return to Preparing only on the reader's TransactionStarted report, so the
                // transaction is already running on the reader.
                if (old !is Transaction.State.Preparing
                    && old !is Transaction.State.CancelingAccessibilityMode
                    && old !is Transaction.State.ConfiguringAccessibilityMode
                ) {
                    // Entering Preparing starts the transaction on the reader.
                    state.reader.command(
                        TransactionReaderCommands.Start(
                            transactionInfo = state.info
                        )
                    )
                }
            }

            is Transaction.State.WakingUpReader -> {
                if (old !is Transaction.State.WakingUpReader) {
                    state.reader.command(ReaderCommand.WakeUp)
                }
            }

            is Transaction.State.UploadingSignature -> {
                if (old !is Transaction.State.UploadingSignature) {
                    state.reader.command(
                        TransactionReaderCommands.SignatureCollected(
                            transactionId = id,
                            merchantSignatureImage = state.signature
                        )
                    )
                }
            }

            is Transaction.State.Canceling -> {
                // Sends the user's cancel to the reader. The Canceling state then waits for the
                // reader's answer through Declined, completion or loss of the reader.
                state.reader.command(
                    TransactionReaderCommands.Cancel(
                        transactionId = id,
                        reason = TransactionFailureReason.CanceledByUser(translations)
                    )
                )
            }

            is Transaction.State.PreparingAccessibilityConfiguration -> {
                // Asks the reader for the configurations of the chosen accessibility mode; the
                // answer arrives as SelectingAccessibilityMode.
                state.reader.command(
                    TransactionReaderCommands.RequestAccessibilityMode(
                        transactionId = id,
                        accessibilityMode = state.accessibilityMode
                    )
                )
            }

            is Transaction.State.ConfiguringAccessibilityMode -> {
                // Applies the chosen configuration to the mode stored when the configurations were
                // offered.
                state.reader.command(
                    TransactionReaderCommands.ConfigureAccessibilityMode(
                        transactionId = id,
                        mode = state.accessibilityMode,
                        configuration = state.accessibilityConfiguration
                    )
                )
            }

            is Transaction.State.CancelingAccessibilityMode -> {
                state.reader.command(
                    TransactionReaderCommands.CancelAccessibilityModeConfiguration(transactionId = id)
                )
            }

            is Transaction.State.SelectingInstallment -> {
                // Installment and application commands are addressed by state.info.id, while the
                // cancel, signature and accessibility commands use this object's id.
                state.reader.command(
                    InstallmentManager.Command.SelectInstallment(
                        state.info.id,
                        state.option
                    )
                )
            }

            is Transaction.State.SelectingPaymentApp -> {
                // The reader receives the chosen application's id, not its position in the list.
                state.reader.command(
                    TransactionsInitializer.Command.SelectExtApp(
                        state.info.id,
                        state.app.id
                    )
                )
            }

            is Transaction.State.SelectingGratuity -> {
                // The gratuity is validated against the transaction info before anything reaches
                // the reader. Valid and Skipped both send the value the validator returned in new,
                // and any other result cancels the transaction on the reader with GratuityError.
                state.reader.command(
                    when (val result = gratuityValidator.validateGratuity(state.info, state.gratuity)) {
                        is CardGratuityValidator.Result.Valid -> {
                            GratuityManager.Command.SetGratuityValue(result.new)
                        }

                        is CardGratuityValidator.Result.Skipped -> {
                            GratuityManager.Command.SetGratuityValue(result.new)
                        }

                        else -> {
                            TransactionReaderCommands.Cancel(
                                transactionId = id,
                                reason = TransactionFailureReason.GratuityError(translations)
                            )
                        }
                    }
                )
            }
        }
        when {
            // The payment config observer lives exactly as long as LoadingPaymentInfo; a move
            // between two other states changes nothing here.
            old !is Transaction.State.LoadingPaymentInfo && state is Transaction.State.LoadingPaymentInfo ->
                paymentConfigState.addObserver(userConfigObserver, eventsLoop)

            // It is detached on leaving because PaymentConfigValue is handled only in
            // LoadingPaymentInfo, and every other state throws for it.
            old is Transaction.State.LoadingPaymentInfo && state !is Transaction.State.LoadingPaymentInfo ->
                paymentConfigState.removeObserver(userConfigObserver)
        }
        when {
            // The readers provider is observed while in LoadingReaders, NoReaderAvailable,
            // SelectReader or ReservingReader; moving among these keeps the single subscription.
            !getObserveReadersProvider(old) && getObserveReadersProvider(state) ->
                readersProviderHolder.state.addObserver(availableReadersObserver, eventsLoop)

            // Detached when leaving those states. Several later states ignore a stray list, while
            // the accessibility, PIN, authorization and signature states throw for one.
            getObserveReadersProvider(old) && !getObserveReadersProvider(state) ->
                readersProviderHolder.state.removeObserver(availableReadersObserver)
        }
        when {
            // Requirements are observed across the checking and reader-connection states.
            // Preparing and every state reached from it have no branch for requirement actions, so
            // the observer has to be detached before they are entered.
            !getObserveRequirements(old) && getObserveRequirements(state) ->
                requirementsChecker.state.addObserver(requirementsObserver, eventsLoop)

            getObserveRequirements(old) && !getObserveRequirements(state) ->
                requirementsChecker.state.removeObserver(requirementsObserver)
        }

        // Reported on every call, after the observers have been updated.
        reporter.report(old, state)

        // Subscribes to the reader the new state holds and unsubscribes when the new state holds
        // none.
        mutateReaderStateSubscription(readerOrNull(old), readerOrNull(state))
    }

    /**
     * States in which a change in the available readers can still alter which reader is used.
     */
    private fun getObserveReadersProvider(state: Transaction.State): Boolean =
        when (state) {
            is Transaction.State.LoadingReaders,
            is Transaction.State.NoReaderAvailable,
            is Transaction.State.SelectReader,
            is Transaction.State.ReservingReader,
            -> true

            else -> false
        }


    /**
     * States, from the requirement check up to waking the reader, in which a change in
     * requirements is still acted on.
     */
    private fun getObserveRequirements(state: Transaction.State): Boolean =
        when (state) {
            is Transaction.State.CheckingRequirements,
            is Transaction.State.RequirementsDenied,
            is Transaction.State.LoadingReaders,
            is Transaction.State.NoReaderAvailable,
            is Transaction.State.SelectReader,
            is Transaction.State.ReservingReader,
            is Transaction.State.WaitingReaderConnected,
            is Transaction.State.WaitingReaderTurnedOn,
            is Transaction.State.WakingUpReader,
            -> true

            else -> false
        }

    /**
     * The reader held by each state: null before a reader is reserved and after the transaction
     * ends. The when has no else, so every new state must decide here whether it keeps the reader
     * subscription.
     */
    private fun readerOrNull(state: Transaction.State): Reader? =
        when (state) {
            is Transaction.State.Initial,
            is Transaction.State.LoadingPaymentInfo,
            is Transaction.State.LoadingReaders,
            is Transaction.State.SelectReader,
            is Transaction.State.NoReaderAvailable,
            is Transaction.State.CheckingRequirements,
            is Transaction.State.RequirementsDenied,
            -> null

            is Transaction.State.ReservingReader -> state.reader
            is Transaction.State.WaitingReaderConnected -> state.reader
            is Transaction.State.WaitingReaderTurnedOn -> state.reader
            is Transaction.State.ReaderUpdating -> state.reader
            is Transaction.State.UpdateFailed -> state.reader
            is Transaction.State.ReaderRebooting -> state.reader
            is Transaction.State.WakingUpReader -> state.reader
            is Transaction.State.SelectInstallment -> state.reader
            is Transaction.State.SelectingInstallment -> state.reader
            is Transaction.State.Preparing -> state.reader
            is Transaction.State.WaitingForGratuity -> state.reader
            is Transaction.State.SelectingGratuity -> state.reader
            is Transaction.State.WrongGratuityValue -> state.reader
            is Transaction.State.Initializing -> state.reader
            is Transaction.State.PresentCard -> state.reader
            is Transaction.State.CardPresented -> state.reader
            is Transaction.State.PreparingAccessibilityConfiguration -> state.reader
            is Transaction.State.AccessibilityConfiguration -> state.reader
            is Transaction.State.ConfiguringAccessibilityMode -> state.reader
            is Transaction.State.CancelingAccessibilityMode -> state.reader
            is Transaction.State.PaymentAppList -> state.reader
            is Transaction.State.SelectingPaymentApp -> state.reader
            is Transaction.State.PinEntrance -> state.reader
            is Transaction.State.WrongPinEntered -> state.reader
            is Transaction.State.Authorizing -> state.reader
            is Transaction.State.RequireSignature -> state.reader
            is Transaction.State.UploadingSignature -> state.reader
            is Transaction.State.RemoveCard -> state.reader
            is Transaction.State.Canceling -> state.reader
            is Transaction.State.Approved -> state.reader

            is Transaction.State.Completed,
            is Transaction.State.Failed,
            -> null
        }

    /**
     * Keeps exactly one subscription to the reader's state. SelectReader (no reader) to
     * ReservingReader(r) subscribes to r, ReservingReader(r) to Preparing(r) does nothing, and
     * Authorizing(r) to Failed unsubscribes. Going straight from one held reader to a different
     * one raises AssertionError, so switching readers must pass through a state without one, such
     * as SelectReader.
     */
    private fun mutateReaderStateSubscription(old: Reader?, reader: Reader?) {
        if (null != reader) {
            if (old != null) {
                // Compared with !=, which calls equals, so two distinct reader objects that are
                // equal count as the same reader.
                if (old != reader) throw AssertionError()
            } else {
                reader.state.addObserver(readerStateObserver, eventsLoop)
            }
        } else if (null != old) {
            // The ?. on the old reader's state means a null state skips the removal.
            old.state?.removeObserver(readerStateObserver)
        }
    }
}
