/*
 * Shows the PayPal payment failure screen with PayPal resources and the activity-scoped payment
 * view model, to which dismissal is forwarded.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.zalsavel.android.qrc.ui.payment.FailedFragment

internal class PayPalFailedFragment : FailedFragment() {
    override val fragmentResources = payPalFailedFragmentResources

    private val viewModel: PayPalQrcPaymentViewModel by viewModels({ requireActivity() })

    override fun onDismissButtonClicked() {
        viewModel.onDismissButtonClicked()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The current state is applied once at view creation; later changes are not observed here.
        setState(viewModel.state.value)
    }
}
