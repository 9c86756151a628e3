/*
 * Shows the failure screen of the Venmo QR payment flow with Venmo resources, drawing the shared
 * payment view model's state once and passing the dismiss tap to it.
 */
package com.zalsavel.android.qrc.venmo.ui.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.zalsavel.android.qrc.ui.payment.FailedFragment
import com.zalsavel.android.qrc.ui.payment.FailedFragmentResources
import com.zalsavel.android.qrc.ui.payment.QrcPaymentState

class VenmoFailedFragment : FailedFragment() {
    private val viewModel: VenmoQrcPaymentViewModel by viewModels({ requireActivity() })
    override val fragmentResources = venmoFailedFragmentResources
    override fun onDismissButtonClicked() {
        viewModel.onDismissButtonClicked()
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Reads the current value once instead of observing, so later state changes do not redraw
        // this screen.
        setState(viewModel.state.value)
    }
}
