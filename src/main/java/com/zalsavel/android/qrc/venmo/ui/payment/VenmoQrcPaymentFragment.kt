/*
 * Shows the Venmo QR-code payment screen by giving PaymentFragment its Venmo-specific child
 * screens and resources, and feeding it payment states from a view model that is scoped to the
 * activity. Once the view exists, each state the view model emits is passed to setState. When the
 * base class reports that payment is in progress, the view model decides whether the info screen
 * opens as well.
 */
package com.zalsavel.android.qrc.venmo.ui.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.qrc.ui.payment.FailedFragment
import com.zalsavel.android.qrc.ui.payment.InfoFragment
import com.zalsavel.android.qrc.ui.payment.LoadingFragment
import com.zalsavel.android.qrc.ui.payment.PaymentFragment
import com.zalsavel.android.qrc.ui.payment.PaymentFragmentResources
import com.zalsavel.android.qrc.ui.payment.QrCodeFragment
import com.zalsavel.android.qrc.ui.payment.QrcPaymentState

internal class VenmoQrcPaymentFragment : PaymentFragment() {

    /**
     * Because the owner is the activity and not this fragment, the same view model and its state
     * outlive a recreated fragment, and the activity hands it to anything else there that asks for
     * it.
     */
    private val viewModel by viewModels<VenmoQrcPaymentViewModel>(ownerProducer = { requireActivity() })
    private val observer = Observer<QrcPaymentState> { setState(it) }

    override fun onCreateQrCodeFragment(): QrCodeFragment = VenmoQrCodeFragment()

    override fun onCreateInfoFragment(): InfoFragment = VenmoInfoFragment()

    override fun onCreateLoadingFragment(): LoadingFragment = VenmoLoadingFragment()

    override fun onCreateFailedFragment(): FailedFragment = VenmoFailedFragment()

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observing with viewLifecycleOwner stops delivery when the view is destroyed, so setState
        // is never called on a view that is gone.
        viewModel.state.observe(viewLifecycleOwner, observer)
    }

    override val fragmentResources: PaymentFragmentResources = venmoPaymentFragmentResources

    override fun onInProgress() {
        super.onInProgress()
        // The base in-progress handling always runs first, and the view model then answers whether
        // the info fragment should also be shown.
        if (viewModel.onShouldOpenPaymentInfo()) {
            onShowInfoFragment()
        }
    }

}
