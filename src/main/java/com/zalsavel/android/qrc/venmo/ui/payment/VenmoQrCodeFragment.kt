/*
 * Shows the Venmo payment QR code, reacting to the shared view model's state and asking the view
 * model to render the payload as a bitmap.
 */
package com.zalsavel.android.qrc.venmo.ui.payment

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import com.zalsavel.android.qrc.ui.payment.QrCodeFragment
import com.zalsavel.android.qrc.ui.payment.QrCodeFragmentResources
import com.zalsavel.android.qrc.ui.payment.QrcPaymentState

internal class VenmoQrCodeFragment : QrCodeFragment() {
    private val viewModel: VenmoQrcPaymentViewModel by viewModels({ requireActivity() })
    /**
     * Only Starting and InProgress change this screen; every other state is ignored here.
     */
    private val observer = Observer<QrcPaymentState> { state ->
        when (state) {
            is QrcPaymentState.Starting -> onStarting()
            is QrcPaymentState.InProgress -> onInProgress(state)
            else -> {}
        }
    }
    override val fragmentResources = venmoQrCodeFragmentResources
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.state.observe(viewLifecycleOwner, observer)
    }
    /**
     * The base class picks the size, and the view model turns the payment payload into a bitmap of
     * that size.
     */
    override fun setImageBitmap(state: QrcPaymentState.InProgress, size: Int) {
        qrCodeView.setImageBitmap(viewModel.onCreateQrCode(state.payload, size))
    }
}
