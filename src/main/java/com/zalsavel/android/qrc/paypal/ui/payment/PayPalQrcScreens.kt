package com.zalsavel.android.qrc.paypal.ui.payment

import android.content.Context
import android.os.Parcelable
import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.transaction.QrcTransactionFailureReason
import com.zalsavel.android.qrc.ui.payment.CachedQrCodeGenerator
import com.zalsavel.android.qrc.venmo.ui.payment.VenmoQrcPaymentActivity

/** The PayPal QR code, with the PayPal logo in its middle. */
class PayPalCachedQrCodeGenerator(context: Context) : CachedQrCodeGenerator(context, R.drawable.paypal_qrc_logo)

/**
 * The Venmo-branded payment screen started through the PayPal entry point; it answers with the
 * PayPal result types, as PayPalQrcPaymentActivity does.
 */
class VenmoPayPalQrcPaymentActivity : VenmoQrcPaymentActivity() {

    override fun onCreateResultCancelled(): Parcelable = PayPalQrcPaymentResult.Canceled()

    override fun onCreateResultCompleted(payment: QrcPayment): Parcelable =
        PayPalQrcPaymentResult.Completed(payment.toPayPalQrcPayment(reference.orEmpty()))

    override fun onCreateResultFailed(reason: QrcTransactionFailureReason): Parcelable = when (reason) {
        QrcTransactionFailureReason.CancelledByBuyer, QrcTransactionFailureReason.CancelledByMerchant ->
            PayPalQrcPaymentResult.Canceled()
        else -> PayPalQrcPaymentResult.Failed(reason.toPayPalQrcPaymentFailureReason())
    }
}
