/*
 * Shows the PayPal QR code screen. It follows the activity-scoped payment view model's state and
 * draws the code that the view model renders from the payment payload.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.qrc.ui.payment.QrCodeFragment
import com.zalsavel.android.qrc.ui.payment.QrcPaymentState

internal class PayPalQrCodeFragment : QrCodeFragment() {
    override val fragmentResources = payPalQrCodeFragmentResources

    private val viewModel: PayPalQrcPaymentViewModel by viewModels({ requireActivity() })

    private val observer = Observer<QrcPaymentState> {
        // Only Starting and InProgress change this screen; any other state is ignored.
        when (it) {
            is QrcPaymentState.Starting -> onStarting()
            is QrcPaymentState.InProgress -> onInProgress(it)
            else -> Unit
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.state.observe(viewLifecycleOwner, observer)
    }

    /**
     * The view model turns the in-progress payload into a bitmap of the requested size, which then
     * fills qrCodeView.
     */
    override fun setImageBitmap(state: QrcPaymentState.InProgress, size: Int) {
        qrCodeView.setImageBitmap(viewModel.onCreateQrCode(state.payload, size))
    }
}
