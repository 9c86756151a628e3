/*
 * Shows the PayPal loading screen and keeps it in step with the activity-scoped payment view model
 * by passing each emitted state to setState.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.qrc.ui.payment.LoadingFragment
import com.zalsavel.android.qrc.ui.payment.QrcPaymentState

internal class PayPalLoadingFragment : LoadingFragment() {
    override val fragmentResources = payPalLoadingFragmentResources

    private val viewModel: PayPalQrcPaymentViewModel by viewModels({ requireActivity() })

    private val observer = Observer<QrcPaymentState> {
        setState(it)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed and a recreated
        // view receives the latest state again.
        viewModel.state.observe(viewLifecycleOwner, observer)
    }
}
