/*
 * Hosts the in-app tipping screen inside the payment flow and relays events between two
 * activity-scoped view models. When the payment reaches WaitingForGratuity, it swaps in the
 * tipping UI as a child fragment, starts the tipping view model with the amount, currency, mode
 * and limits, and listens for the outcome. An entered tip becomes a SelectGratuity intent, and a
 * cancelled tip becomes Cancel. Separately, a PromptNeeded card state tells the tipping view model
 * to Continue.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.tipping.ui.InAppTippingUiFragment
import com.zalsavel.android.tipping.ui.TippingViewModel
import com.zalsavel.payments.android.models.payment.PaymentViewModel
import com.zalsavel.payments.android.ui.R

class InAppTippingFragment : PaymentFragment() {

    companion object Factory : () -> InAppTippingFragment {
        override fun invoke(): InAppTippingFragment {
            return InAppTippingFragment()
        }
    }

    /**
     * Both view models are scoped to the host activity, so this fragment shares their instances
     * and state with the activity and any other fragment that uses the same scope.
     */
    private val viewModel: CardPaymentViewModel by viewModels(::requireActivity)

    private val tippingViewModel: TippingViewModel by viewModels(::requireActivity)

    private val observer = Observer<TippingViewModel.State> {
        when (it) {
            is TippingViewModel.State.TipAmountEntered -> onTipAmountEntered(it)
            is TippingViewModel.State.Cancelled -> onTipCancelled()
        }
    }

    private fun onTipAmountEntered(state: TippingViewModel.State.TipAmountEntered) {
        viewIntent(PaymentViewModel.ViewIntent.SelectGratuity(state.gratuity, state.type, state.isPreset))
    }

    private fun onTipCancelled() {
        viewIntent(PaymentViewModel.ViewIntent.Cancel)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.payment_fragment_in_app_tipping, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.state.observe(viewLifecycleOwner, Observer {
            if (it is CardPaymentViewModel.State.PromptNeeded) {
                tippingViewModel.intent(TippingViewModel.ViewIntent.Continue)
            }
        })
    }

    override fun onWaitingForGratuity(waitingForGratuity: PaymentViewModel.State.WaitingForGratuity) {
        val tippingUiFragment = InAppTippingUiFragment()
        with(childFragmentManager.beginTransaction()) {
            replace(R.id.payment_in_app_tipping_root_view, tippingUiFragment)
            // The commit runs synchronously, so the child fragment is in place before the Start
            // intent below, and it is allowed after state saving instead of throwing.
            commitNowAllowingStateLoss()
        }
        tippingViewModel.apply {
            // Observing with viewLifecycleOwner ties the subscription to this fragment's view, so
            // it stops when the view is destroyed.
            state.observe(viewLifecycleOwner, observer)
            intent(TippingViewModel.ViewIntent.Start(
                    amount = waitingForGratuity.info.amount,
                    currency = waitingForGratuity.info.currency,
                    type = waitingForGratuity.mode,
                    maxPercentage = waitingForGratuity.maxPercentage.toLong(),
                    useCents = waitingForGratuity.allowCents
            ))
        }
    }

    override fun onWrongGratuityValue(state: PaymentViewModel.State.WrongGratuityValue) {

    }
}
