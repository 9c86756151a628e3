/*
 * Shows the Venmo explanation screen with Venmo strings and reports its opening and closing to the
 * activity-scoped payment view model, which also supplies the intents for link taps.
 */
package com.zalsavel.android.qrc.venmo.ui.payment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.zalsavel.android.qrc.ui.activation.QrcLinkType
import com.zalsavel.android.qrc.ui.payment.InfoFragment
import com.zalsavel.android.qrc.ui.payment.InfoFragmentResources
import com.zalsavel.android.qrc.venmo.sdk.R

class VenmoInfoFragment : InfoFragment() {

    private val viewModel: VenmoQrcPaymentViewModel by viewModels({ requireActivity() })

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.onInfoScreenOpened()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Paired with onInfoScreenOpened in onViewCreated, so each created view reports one open
        // and one close, including when a configuration change recreates it.
        viewModel.onInfoScreenClosed()
    }

    override fun onLinkClick(type: QrcLinkType): Intent? = viewModel.onLinkClick(type)

    /**
     * Lazy because getString needs the fragment attached to a context; the strings are read on
     * first access and then kept for the fragment's life.
     */
    override val fragmentResources: InfoFragmentResources by lazy {
        InfoFragmentResources(
            title = getString(R.string.venmo_qrc_payment_method_name),
            infoTitle = getString(R.string.venmo_qrc_payment_info_lean_more_title),
            infoItemOne = getString(R.string.venmo_qrc_payment_info_lean_more_step_1),
            infoItemTwo = getString(R.string.venmo_qrc_payment_info_lean_more_step_2),
            infoItemThree = getString(R.string.venmo_qrc_payment_info_lean_more_step_3),
            infoDescription = getString(R.string.venmo_qrc_payment_info_lean_more_body),
            infoFooter = getString(R.string.venmo_qrc_payment_info_lean_more_body_2)
        )
    }
}
