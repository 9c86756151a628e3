/*
 * Turns payment transaction states into a small cancel-handling state machine for the payment
 * screen. Each state emitted by the wrapped PaymentViewModel passes through update, which decides
 * whether a cancel is unavailable, immediate, needs confirmation, or may simply close the screen.
 * The view's Cancel, confirm and dismiss intents pass through cancel, confirmTransactionCancel and
 * dismissTransactionCancel. Both paths change the same MutableState only through its update calls,
 * and the activity observes the result as state, alongside transactionState for the raw payment
 * states.
 */
package com.zalsavel.payments.android.ui.payment

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel

import com.zalsavel.android.commons.ext.state.toLiveData
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.sdk.ZalsaVelSDK

/**
 * View-layer state machine for the card payment flow.
 *
 * Consumes [PaymentViewModel] and maps its state to view-only
 * [State] transitions (cancellation prompt handling, finished state etc.).
 */
class CardPaymentViewModel : ViewModel() {

    /**
     * PromptVisible wraps the state that was current when the prompt opened, and later transaction
     * states replace the wrapped value, so closing the prompt returns to the latest one.
     */
    sealed class State {
        object NotAvailable : State()
        object CanFinish : State()
        object NoPromptNeeded : State()
        object PromptNeeded : State()
        class PromptVisible(val state: State) : State()
        object Finished : State()
    }

    sealed class ViewIntent {
        object Cancel : ViewIntent()
        object DismissTransactionCancel : ViewIntent()
        object ConfirmTransactionCancel : ViewIntent()
    }

    private val _state = MutableState.create<State>(State.NotAvailable)

    /**
     * The payment-state model whose states feed update and to which Cancel and the activity's own
     * intents are forwarded.
     */
    private val model = PaymentViewModel.create(ZalsaVelSDK.transactionsManager)

    internal val state: LiveData<State> = _state.toLiveData()

    val transactionState = model.state.toLiveData()

    fun intent(intent: PaymentViewModel.ViewIntent) {
        model.intent(intent)
    }

    override fun onCleared() {
        super.onCleared()
        // Detaches the observer added in init so the model no longer calls into this cleared view
        // model.
        model.state.removeObserver(observer)
    }

    fun intent(intent: ViewIntent) {
        when (intent) {
            ViewIntent.Cancel -> _state.update(::cancel)
            ViewIntent.DismissTransactionCancel -> _state.update(::dismissTransactionCancel)
            ViewIntent.ConfirmTransactionCancel -> _state.update(::confirmTransactionCancel)
        }
    }

    /**
     * Example: a back press during PromptNeeded opens the prompt as PromptVisible(PromptNeeded).
     * During NoPromptNeeded it cancels the payment at once and drops to NotAvailable, so further
     * presses send no second cancel. During CanFinish it finishes the screen.
     */
    private fun cancel(current: State): State = when (current) {
        State.NotAvailable -> current
        State.CanFinish -> State.Finished
        State.NoPromptNeeded -> State.NotAvailable.also {
            model.intent(PaymentViewModel.ViewIntent.Cancel)
        }
        State.PromptNeeded -> State.PromptVisible(current)
        is State.PromptVisible, State.Finished -> current
    }

    /**
     * Confirming over CanFinish finishes. Confirming over a state such as PromptNeeded sends
     * Cancel to the payment model and returns the wrapped state, which makes the activity dismiss
     * the dialog.
     */
    private fun confirmTransactionCancel(current: State): State =
            if (current is State.PromptVisible) {
                when (current.state) {
                    State.CanFinish -> State.Finished
                    State.NotAvailable -> current.state
                    else -> {
                        model.intent(PaymentViewModel.ViewIntent.Cancel)
                        current.state
                    }
                }
            } else current

    /**
     * Dismissing restores the wrapped state without touching the payment.
     */
    private fun dismissTransactionCancel(current: State): State =
            if (current is State.PromptVisible) {
                current.state
            } else current

    /**
     * Initial and Loading leave the current state unchanged. The listed states are matched before
     * the generic CancelableState branch, so that branch applies only to states not named above.
     * For PresentCard and PinEntrance, one particular reader model always requires a confirmation
     * prompt.
     */
    private fun update(current: State, transactionState: PaymentViewModel.State): State {
        val newState = when (transactionState) {
            is PaymentViewModel.State.Initial, is PaymentViewModel.State.Loading -> return current
            is PaymentViewModel.State.SelectInstallment -> State.NoPromptNeeded
            is PaymentViewModel.State.WaitingForGratuity -> State.PromptNeeded
            is PaymentViewModel.State.RequireSignature -> State.PromptNeeded
            is PaymentViewModel.State.PresentCard -> if (transactionState.cardReaderInfo.model == ReaderModel.DatecsTouchV1) State.PromptNeeded else if (transactionState is PaymentViewModel.CancelableState) State.NoPromptNeeded else State.NotAvailable
            is PaymentViewModel.State.PinEntrance -> if (transactionState.cardReaderInfo.model == ReaderModel.DatecsTouchV1) State.PromptNeeded else State.NoPromptNeeded
            is PaymentViewModel.State.PaymentAppsList -> State.NoPromptNeeded
            is PaymentViewModel.State.Completed -> State.CanFinish
            is PaymentViewModel.State.Failed -> State.CanFinish
            is PaymentViewModel.CancelableState -> State.NoPromptNeeded
            else -> State.NotAvailable
        }

        // NotAvailable replaces even a visible prompt, which the activity then dismisses, while
        // any other new state keeps an open prompt by being wrapped in it. Example: with the
        // prompt open over PromptNeeded, a completed payment gives PromptVisible(CanFinish), and
        // confirming then gives Finished.
        return when (newState) {
            State.NotAvailable -> newState
            else -> when (current) {
                is State.PromptVisible -> State.PromptVisible(newState)
                else -> newState
            }
        }
    }

    private val observer = object : StateObserver<PaymentViewModel.State> {
        override fun onNext(state: PaymentViewModel.State) {
            _state.update { update(it, state) }
        }
    }

    /**
     * Placed after the observer property because property initializers run in declaration order;
     * any earlier and observer would still be null when added.
     */
    init {
        model.state.addObserver(observer)
    }
}
