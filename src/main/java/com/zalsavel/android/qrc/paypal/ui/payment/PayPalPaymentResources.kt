/*
 * Holds the PayPal payment screens' resource bundles. The fragment bundle takes PayPal's method
 * name and learn-more title ids; the QR-code, loading and failed bundles come from the shared qrc
 * factories called without arguments.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import com.zalsavel.android.qrc.paypal.sdk.R
import com.zalsavel.android.qrc.ui.payment.PaymentFragmentResources
import com.zalsavel.android.qrc.ui.payment.qrcFailedFragmentResources
import com.zalsavel.android.qrc.ui.payment.qrcLoadingFragmentResources
import com.zalsavel.android.qrc.ui.payment.qrcQrCodeFragmentResources

/**
 * The arguments are positional: the method name first, then the learn-more title.
 */
internal val payPalPaymentFragmentResources =
    PaymentFragmentResources(R.string.paypal_qrc_payment_method_name, R.string.paypal_qrc_payment_info_lean_more_title)
internal val payPalQrCodeFragmentResources = qrcQrCodeFragmentResources()
internal val payPalLoadingFragmentResources = qrcLoadingFragmentResources()
internal val payPalFailedFragmentResources = qrcFailedFragmentResources()
