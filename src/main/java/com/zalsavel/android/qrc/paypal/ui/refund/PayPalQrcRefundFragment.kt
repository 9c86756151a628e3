package com.zalsavel.android.qrc.paypal.ui.refund

import androidx.fragment.app.activityViewModels
import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.ui.refund.QrcRefundFragment

/** The PayPal refund confirmation: the payment's transaction id and date below the amount. */
class PayPalQrcRefundFragment : QrcRefundFragment() {

    /** The activity creates the model; this is the same instance. */
    override val viewModel: PayPalQrcRefundViewModel by activityViewModels()

    override fun onCreateFooterItems(payment: QrcPayment): List<FooterItem> = listOfNotNull(
        payment.details?.transactionId?.let {
            FooterItem(R.drawable.paypal_qrc_logo, getString(R.string.qrc_refunds_transaction_id), it)
        },
        payment.createdAt?.let {
            FooterItem(R.drawable.paypal_qrc_logo, getString(R.string.qrc_refunds_payment_date), it)
        }
    )
}
