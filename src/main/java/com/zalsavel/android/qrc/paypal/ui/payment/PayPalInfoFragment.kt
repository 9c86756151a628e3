/*
 * Shows the PayPal "learn more" screen. Its texts come from string resources and the
 * activity-scoped payment view model, which also turns link clicks into intents and hears when the
 * screen's view opens and closes.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.ui.activation.QrcLinkType
import com.zalsavel.android.qrc.ui.payment.InfoFragment
import com.zalsavel.android.qrc.ui.payment.InfoFragmentResources

internal class PayPalInfoFragment : InfoFragment() {
    private val viewModel: PayPalQrcPaymentViewModel by viewModels({ requireActivity() })

    override fun onLinkClick(type: QrcLinkType): Intent? = viewModel.onLinkClick(type)

    /**
     * Lazy, so getString and the activity-scoped view model are only touched on first use, after
     * the fragment is attached.
     */
    override val fragmentResources by lazy {
        InfoFragmentResources(
            title = getString(R.string.paypal_qrc_payment_method_name),
            infoTitle = getString(R.string.paypal_qrc_payment_info_lean_more_title),
            infoItemOne = getString(R.string.paypal_qrc_payment_info_lean_more_step_1),
            infoItemTwo = getString(R.string.paypal_qrc_payment_info_lean_more_step_2),
            infoItemThree = getString(R.string.paypal_qrc_payment_info_lean_more_step_3),
            infoDescription = viewModel.learnMoreBody,
            infoFooter = viewModel.learnMoreFooter
        )
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewModel.onInfoScreenOpened()
    }

    /**
     * Paired with onInfoScreenOpened in onViewCreated, so each view created for this fragment
     * yields one open and one close call.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.onInfoScreenClosed()
    }
}
