/*
 * Supplies PayPal-specific child fragments and resources to the shared payment screen and drives
 * it from a view model shared with the hosting activity. Once the view exists, every
 * QrcPaymentState the view model emits is passed straight to setState, and when the base class
 * reports progress, the view model decides whether the info fragment is also shown.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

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

internal class PayPalQrcPaymentFragment : PaymentFragment() {

    override val fragmentResources: PaymentFragmentResources = payPalPaymentFragmentResources

    /**
     * Scoped to the activity rather than this fragment, so its state is shared with anything else
     * in that activity that requests the same view model.
     */
    private val viewModel: PayPalQrcPaymentViewModel by viewModels(ownerProducer = { requireActivity() })

    private val observer = Observer<QrcPaymentState> { state ->
        setState(state)
    }

    override fun onCreateFailedFragment(): FailedFragment = PayPalFailedFragment()

    override fun onCreateInfoFragment(): InfoFragment = PayPalInfoFragment()

    override fun onCreateLoadingFragment(): LoadingFragment = PayPalLoadingFragment()

    override fun onCreateQrCodeFragment(): QrCodeFragment = PayPalQrCodeFragment()

    override fun onInProgress() {
       super.onInProgress()

        // The base in-progress handling always runs first, and the info fragment is added only
        // when the view model asks for it.
        if (viewModel.onShouldOpenPaymentInfo()) {
            onShowInfoFragment()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Tied to viewLifecycleOwner so updates stop once the view is destroyed and setState is
        // not called for a view that no longer exists.
        viewModel.state.observe(viewLifecycleOwner, observer)
    }
}
