/*
 * Links the payment screens to one transaction. From construction the model watches the
 * transactions manager. Start schedules a payment and marks it as awaited. The manager observer
 * then takes the first new active transaction and attaches the transaction observer, which maps
 * each payment state to a screen State. Both observers are added on EventsLoop.main, and the
 * fields they share with intent() are plain vars with no locking.
 */
package com.zalsavel.payments.android.models.payment

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.tipping.core.GratuityRequestType
import com.zalsavel.payments.android.payment.CardInfo
import com.zalsavel.payments.android.payment.GratuityValueError
import com.zalsavel.payments.android.payment.InstallmentOption
import com.zalsavel.payments.android.payment.MerchantInfo
import com.zalsavel.payments.android.payment.SelectedReaderInfo
import com.zalsavel.payments.android.payment.Signature
import com.zalsavel.payments.android.payment.Transaction
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionReference
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.readers.core.Requirement
import java.util.UUID
import kotlin.math.roundToInt

/**
 * The card payment as the payment screens see it: starts one payment on [ViewIntent.Start],
 * follows it and turns each [Transaction.State] into the screen [State] to show. Screen choices
 * (cancel, app, gratuity, installment, signature) go back to the payment as its actions.
 */
class PaymentViewModel private constructor(private val transactionsManager: TransactionsManager) {

    /**
     * Stays Initial until Start sets Loading; after that every value comes from toViewState.
     */
    private val _state = MutableState.create<State>(State.Initial)

    /**
     * Read-only view of _state for the screens.
     */
    val state: com.zalsavel.android.commons.state.State<State> = _state

    /**
     * Null until transactionsObserver finds the scheduled payment; the safe calls drop actions
     * sent before then.
     */
    private var transaction: Transaction? = null
    /**
     * Keeps the last state seen even after Stop, and Cancel decides from it.
     */
    private var lastTransactionState: Transaction.State? = null
    /**
     * Every transaction id seen active, so a payment that was already running is never taken as
     * this model's own.
     */
    private val knownTransactions = mutableSetOf<UUID>()
    /**
     * True from scheduling until the new transaction shows up.
     */
    private var awaitingTransaction = false
    /**
     * Whether the screen is showing. It stops a repeated Start and decides whether a transaction
     * that just appeared is observed at once.
     */
    private var isStarted = false
    /**
     * Reset by any state other than SelectReader, so a later SelectReader list gets a reader
     * chosen again.
     */
    private var isReaderChosen = false

    private val transactionObserver = StateObserver<Transaction.State> { state ->
        lastTransactionState = state
        if (state is Transaction.State.SelectReader) {
            // The screens offer no reader choice: the first reader online, else the first known, is
            // used, once for the list and its refreshes.
            if (!isReaderChosen) (state.readers.firstOrNull { it.isOnline } ?: state.readers.firstOrNull())?.let {
                isReaderChosen = true
                transaction?.action(Transaction.Action.SelectReader(it.tag))
            }
        } else isReaderChosen = false
        // SelectReader has no screen state of its own and shows as Loading through the else branch
        // of toViewState.
        _state.update { state.toViewState() }
    }

    /** Finds the payment this model scheduled: the first one that was not there before. */
    private val transactionsObserver = object : StateObserver<TransactionsManager.State> {
        override fun onNext(state: TransactionsManager.State) {
            // Any manager state other than HasTransaction counts as no active transactions.
            val active = (state as? TransactionsManager.State.HasTransaction)?.active ?: emptyList()
            if (awaitingTransaction) {
                // Example: A and B were active before Start and the manager now reports A, B and
                // C, so C is taken.
                active.firstOrNull { it.id !in knownTransactions }?.let {
                    awaitingTransaction = false
                    transaction = it
                    // Only one transaction is ever taken, so the manager stops being watched once
                    // it is found.
                    transactionsManager.state.removeObserver(this)
                    // If Stop came before the transaction appeared, observing waits for the next
                    // Start, which finds transaction set.
                    if (isStarted) it.state.addObserver(transactionObserver, EventsLoop.main)
                }
            }
            // Runs after the search, so ids in this same update can still be picked above. Updates
            // before Start only record ids.
            active.forEach { knownTransactions += it.id }
        }
    }

    init {
        // Watching starts at construction so that transactions reported before Start are recorded
        // as known.
        transactionsManager.state.addObserver(transactionsObserver, EventsLoop.main)
    }

    fun intent(intent: ViewIntent) {
        when (intent) {
            is ViewIntent.Start -> start(intent)
            is ViewIntent.Stop -> {
                // Stop only detaches the observer; the payment keeps running and a later Start
                // follows it again.
                isStarted = false
                transaction?.state?.removeObserver(transactionObserver)
            }
            is ViewIntent.Cancel -> if (lastTransactionState.isCancelable()) {
                transaction?.action(Transaction.Action.Cancel)
            }
            is ViewIntent.SelectApp -> transaction?.action(Transaction.Action.SelectPaymentsApp(intent.index))
            is ViewIntent.SelectGratuity -> transaction?.action(Transaction.Action.SelectGratuity(intent.gratuity, intent.isPreset, intent.type))
            is ViewIntent.SelectInstallment -> transaction?.action(Transaction.Action.SelectInstallment(intent.option))
            is ViewIntent.UploadSignature -> transaction?.action(Transaction.Action.UploadSignature(intent.signature))
        }
    }

    /** The payment is scheduled once; a later Start (the screen shown again) only follows it again. */
    private fun start(intent: ViewIntent.Start) {
        // Returns on a repeated Start while showing, so the observer is added once per Start and
        // Stop pair.
        if (isStarted) return
        isStarted = true
        val current = transaction
        if (current != null) {
            current.state.addObserver(transactionObserver, EventsLoop.main)
        } else if (!awaitingTransaction) {
            awaitingTransaction = true
            // Shown until the first payment state arrives.
            _state.update { State.Loading }
            transactionsManager.action(TransactionsManager.Action.ScheduleTransaction(intent.amount, intent.reference, intent.features))
        }
    }

    /**
     * Null, meaning no state seen yet, counts as not cancelable.
     */
    private fun Transaction.State?.isCancelable(): Boolean =
        this != null && this !is Transaction.State.Completed && this !is Transaction.State.Failed && this !is Transaction.State.Canceling

    /**
     * Several payment states share one screen. WrongPinEntered reuses PinEntrance with digits set
     * to 0, UploadingSignature shows as Authorizing and any unmapped state shows Loading. Update
     * progress is scaled to percent, so 0.426 becomes 42.6 and rounds to 43.
     */
    private fun Transaction.State.toViewState(): State = when (this) {
        is Transaction.State.RequirementsDenied -> State.RequirementsDenied(requirements)
        is Transaction.State.NoReaderAvailable -> State.ConnectReader(info)
        is Transaction.State.ReservingReader -> State.ConnectingToReader(info, readerInfo)
        is Transaction.State.WaitingReaderConnected -> State.WaitingForReader(info, readerInfo)
        is Transaction.State.WaitingReaderTurnedOn -> State.ReaderIsSwitchedOff(info, readerInfo)
        is Transaction.State.WakingUpReader -> State.WakingUpReader(info, readerInfo)
        is Transaction.State.ReaderUpdating -> State.ReaderUpdating(info, readerInfo, (progress * 100).roundToInt())
        is Transaction.State.UpdateFailed -> State.UpdateFailed(info, readerInfo)
        is Transaction.State.ReaderRebooting -> State.ReaderRebooting(info, readerInfo)
        is Transaction.State.WaitingForGratuity -> State.WaitingForGratuity(info, readerInfo, mode, maxPercentage, allowCents)
        is Transaction.State.SelectingGratuity -> State.SelectingGratuity(info, readerInfo)
        is Transaction.State.WrongGratuityValue -> State.WrongGratuityValue(info, readerInfo, mode, message)
        is Transaction.State.SelectInstallment -> State.SelectInstallment(info, readerInfo, options)
        is Transaction.State.PresentCard -> State.PresentCard(info, readerInfo)
        is Transaction.State.CardPresented -> State.CardPresented(info, readerInfo)
        is Transaction.State.PaymentAppList -> State.PaymentAppsList(info, readerInfo, apps.map { it.name })
        is Transaction.State.PinEntrance -> State.PinEntrance(info, readerInfo, canSkipPin, digits)
        is Transaction.State.WrongPinEntered -> State.PinEntrance(info, readerInfo, canSkipPin, 0)
        is Transaction.State.Authorizing -> State.Authorizing(info, readerInfo)
        is Transaction.State.UploadingSignature -> State.Authorizing(info, readerInfo)
        is Transaction.State.RequireSignature -> State.RequireSignature(info, readerInfo, cardInfo, merchantInfo)
        is Transaction.State.RemoveCard -> State.WaitingCardRemoval(info, readerInfo)
        is Transaction.State.Completed -> State.Completed(result)
        is Transaction.State.Failed -> State.Failed(reason)
        else -> State.Loading
    }

    /** States the payment can still be canceled from. */
    interface CancelableState

    /**
     * CancelableState only tags screen states; the Cancel intent is decided by isCancelable on the
     * payment state, not by this marker.
     */
    sealed class State {
        /**
         * toString gives only the class name, such as "PresentCard", so printing a state leaves
         * out its card and payment fields.
         */
        override fun toString(): String = javaClass.simpleName

        /**
         * The value before any Start.
         */
        object Initial : State()

        object Loading : State()

        class RequirementsDenied(val requirements: List<Requirement>) : State(), CancelableState

        class ConnectReader(val info: TransactionInfo) : State(), CancelableState

        class ConnectingToReader(val info: TransactionInfo, val cardReaderInfo: SelectedReaderInfo) : State(), CancelableState

        class WaitingForReader(val info: TransactionInfo, val cardReaderInfo: SelectedReaderInfo) : State(), CancelableState

        class WakingUpReader(val info: TransactionInfo, val cardReaderInfo: SelectedReaderInfo) : State(), CancelableState

        class ReaderIsSwitchedOff(val info: TransactionInfo, val cardReaderInfo: SelectedReaderInfo) : State(), CancelableState

        /** [progress] in percent. */
        class ReaderUpdating(val info: TransactionInfo, val cardReaderInfo: SelectedReaderInfo, val progress: Int) : State(), CancelableState

        class UpdateFailed(val info: TransactionInfo, val cardReaderInfo: SelectedReaderInfo) : State(), CancelableState

        class ReaderRebooting(val info: TransactionInfo, val cardReaderInfo: SelectedReaderInfo) : State(), CancelableState

        class WaitingForGratuity(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo,
            val mode: GratuityRequestType,
            val maxPercentage: Int,
            val allowCents: Boolean
        ) : State(), CancelableState

        /**
         * SelectingGratuity, CardPresented, Authorizing and WaitingCardRemoval carry no
         * CancelableState marker.
         */
        class SelectingGratuity(val info: TransactionInfo, val cardReaderInfo: SelectedReaderInfo) : State()

        class WrongGratuityValue(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo,
            val mode: GratuityRequestType,
            val error: GratuityValueError
        ) : State(), CancelableState

        class SelectInstallment(val info: TransactionInfo, val cardReaderInfo: SelectedReaderInfo, val options: List<InstallmentOption>) : State(), CancelableState

        class PresentCard(val info: TransactionInfo, val cardReaderInfo: SelectedReaderInfo) : State(), CancelableState

        class CardPresented(val info: TransactionInfo, val cardReaderInfo: SelectedReaderInfo) : State()

        class PaymentAppsList(val info: TransactionInfo, val cardReaderInfo: SelectedReaderInfo, val apps: List<String>) : State(), CancelableState

        /**
         * digits comes from the payment's PinEntrance state and is 0 after a wrong PIN.
         */
        class PinEntrance(val info: TransactionInfo, val cardReaderInfo: SelectedReaderInfo, val canSkipPinEntrance: Boolean, val digits: Int) : State(), CancelableState

        class Authorizing(val info: TransactionInfo, val cardReaderInfo: SelectedReaderInfo) : State()

        class RequireSignature(
            val info: TransactionInfo,
            val cardReaderInfo: SelectedReaderInfo,
            val cardInfo: CardInfo,
            val merchantInfo: MerchantInfo
        ) : State(), CancelableState

        class WaitingCardRemoval(val info: TransactionInfo, val cardReaderInfo: SelectedReaderInfo) : State()

        class Failed(val reason: TransactionFailureReason) : State()

        class Completed(val result: Transaction.ResultPayload) : State()
    }

    /**
     * Screen input to intent(); toString gives only the class name, so amounts and signatures stay
     * out of printed intents.
     */
    sealed class ViewIntent {
        override fun toString(): String = javaClass.simpleName

        /** [features] is a bit set of TransactionsManager.FEATURE_ flags. */
        class Start(val amount: Long, val reference: TransactionReference, val features: Long) : ViewIntent()

        object Stop : ViewIntent()

        object Cancel : ViewIntent()

        class SelectApp(val index: Int) : ViewIntent()

        class SelectGratuity(val gratuity: Long?, val type: GratuityRequestType, val isPreset: Boolean) : ViewIntent()

        class SelectInstallment(val option: InstallmentOption) : ViewIntent()

        class UploadSignature(val signature: Signature) : ViewIntent()
    }

    companion object {
        /**
         * The only way to build a model; each new model starts watching the manager at once.
         */
        fun create(transactionsManager: TransactionsManager): PaymentViewModel = PaymentViewModel(transactionsManager)
    }
}
