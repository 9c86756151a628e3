package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.Observer
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.payment.CardType
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.ui.R
import com.zalsavel.payments.android.ui.util.formatCurrency

/**
 * Base of the card payment screens that CardPaymentActivity shows one at a time. It follows the
 * payment of the activity's view model and hands each state to the matching on… hook, sends the
 * screen's intents with [viewIntent], and passes its reader background on to the next screen
 * ([prepareArguments], [previousReaderBackground]).
 */
abstract class PaymentFragment : Fragment() {

    private val paymentViewModel: CardPaymentViewModel by activityViewModels()

    private val paymentStateObserver = Observer<PaymentViewModel.State> { dispatch(it) }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        paymentViewModel.transactionState.observe(viewLifecycleOwner, paymentStateObserver)
    }

    protected fun viewIntent(intent: PaymentViewModel.ViewIntent) = paymentViewModel.intent(intent)

    /** The payment's LiveData, for screens that follow more than their hooks. */
    protected val transactionState get() = paymentViewModel.transactionState

    /** Which background circle this screen shows under the reader; 0 for none. */
    open fun currentReaderBackground(): Int = 0

    /** The background circle of the screen shown before this one. */
    fun previousReaderBackground(): Int = arguments?.getInt(ARG_PREVIOUS_READER_BACKGROUND, 0) ?: 0

    /** Fills the next screen's arguments before this screen is replaced. */
    open fun prepareArguments(bundle: Bundle) {
        bundle.putInt(ARG_PREVIOUS_READER_BACKGROUND, currentReaderBackground())
    }

    /** Called right before this screen is replaced by the next one. */
    open fun onDetaching() = Unit

    /** The chosen installments as a line for the screen, or null without installments. */
    fun formatInstallments(info: TransactionInfo): String? {
        val option = info.installmentOption ?: return null
        return when {
            option.installments > 1 -> "${option.installments} × ${formatCurrency(info.currency, info.amount / option.installments)}"
            option.cardType == CardType.Credit -> getString(R.string.account_type_selection_credit)
            option.cardType == CardType.Debit -> getString(R.string.account_type_selection_debit)
            else -> getString(R.string.one_installment)
        }
    }

    private fun dispatch(state: PaymentViewModel.State) {
        when (state) {
            is PaymentViewModel.State.ConnectReader -> onConnectReader(state)
            is PaymentViewModel.State.ConnectingToReader -> onConnectingToReader(state)
            is PaymentViewModel.State.WakingUpReader -> onWakingUpReader(state)
            is PaymentViewModel.State.ReaderIsSwitchedOff -> onReaderIsSwitchedOff(state)
            is PaymentViewModel.State.WaitingForGratuity -> onWaitingForGratuity(state)
            is PaymentViewModel.State.WrongGratuityValue -> onWrongGratuityValue(state)
            is PaymentViewModel.State.SelectInstallment -> onSelectInstallment(state)
            is PaymentViewModel.State.PresentCard -> onPresentCard(state)
            is PaymentViewModel.State.CardPresented -> onCardPresented(state)
            is PaymentViewModel.State.PaymentAppsList -> onPaymentAppsList(state)
            is PaymentViewModel.State.Authorizing -> onAuthorizing(state)
            is PaymentViewModel.State.PinEntrance -> onPinEntrance(state)
            is PaymentViewModel.State.RequireSignature -> onRequireSignature(state)
            is PaymentViewModel.State.WaitingCardRemoval -> onWaitingCardRemoval(state)
            is PaymentViewModel.State.RequirementsDenied -> onRequirementsDenied(state)
            is PaymentViewModel.State.Failed -> onFailed(state)
            else -> Unit
        }
    }

    open fun onConnectReader(state: PaymentViewModel.State.ConnectReader) = Unit
    open fun onConnectingToReader(state: PaymentViewModel.State.ConnectingToReader) = Unit
    open fun onWakingUpReader(state: PaymentViewModel.State.WakingUpReader) = Unit
    open fun onReaderIsSwitchedOff(state: PaymentViewModel.State.ReaderIsSwitchedOff) = Unit
    open fun onWaitingForGratuity(state: PaymentViewModel.State.WaitingForGratuity) = Unit
    open fun onWrongGratuityValue(state: PaymentViewModel.State.WrongGratuityValue) = Unit
    open fun onSelectInstallment(state: PaymentViewModel.State.SelectInstallment) = Unit
    open fun onPresentCard(state: PaymentViewModel.State.PresentCard) = Unit
    open fun onCardPresented(state: PaymentViewModel.State.CardPresented) = Unit
    open fun onPaymentAppsList(state: PaymentViewModel.State.PaymentAppsList) = Unit
    open fun onAuthorizing(state: PaymentViewModel.State.Authorizing) = Unit
    open fun onPinEntrance(state: PaymentViewModel.State.PinEntrance) = Unit
    open fun onRequireSignature(state: PaymentViewModel.State.RequireSignature) = Unit
    open fun onWaitingCardRemoval(state: PaymentViewModel.State.WaitingCardRemoval) = Unit
    open fun onRequirementsDenied(state: PaymentViewModel.State.RequirementsDenied) = Unit
    open fun onFailed(state: PaymentViewModel.State.Failed) = Unit

    private companion object {
        const val ARG_PREVIOUS_READER_BACKGROUND = "PaymentFragment::PreviousReaderBackground"
    }
}
