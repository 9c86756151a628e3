/*
 * Shows the loading screen of the Venmo payment flow and redraws it with every state the shared
 * payment view model publishes.
 */
package com.zalsavel.android.qrc.venmo.ui.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.qrc.ui.payment.LoadingFragment
import com.zalsavel.android.qrc.ui.payment.LoadingFragmentResources
import com.zalsavel.android.qrc.ui.payment.QrcPaymentState

internal class VenmoLoadingFragment : LoadingFragment() {
    private val viewModel: VenmoQrcPaymentViewModel by viewModels({ requireActivity() })
    override val fragmentResources = venmoLoadingFragmentResources
    private val observer = Observer<QrcPaymentState> { state -> setState(state) }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Bound to the view lifecycle so the observer stops when the view is destroyed; on
        // becoming active it receives the current state at once.
        viewModel.state.observe(viewLifecycleOwner, observer)
    }
}
