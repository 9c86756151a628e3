/*
 * Binds the Venmo payment screens' texts. Venmo supplies its own method name and learn-more
 * description, and takes the shared QR-code, loading and failure sets.
 */
package com.zalsavel.android.qrc.venmo.ui.payment

import com.zalsavel.android.qrc.ui.payment.PaymentFragmentResources
import com.zalsavel.android.qrc.ui.payment.qrcFailedFragmentResources
import com.zalsavel.android.qrc.ui.payment.qrcLoadingFragmentResources
import com.zalsavel.android.qrc.ui.payment.qrcQrCodeFragmentResources
import com.zalsavel.android.qrc.venmo.sdk.R

/**
 * Positional arguments: the title first, then the learn-more content description.
 */
internal val venmoPaymentFragmentResources =
    PaymentFragmentResources(R.string.venmo_qrc_payment_method_name, R.string.venmo_qrc_payment_info_lean_more_title)
internal val venmoQrCodeFragmentResources = qrcQrCodeFragmentResources()
internal val venmoLoadingFragmentResources = qrcLoadingFragmentResources()
internal val venmoFailedFragmentResources = qrcFailedFragmentResources()
