package com.zalsavel.android.qrc.paypal.ui.refund

import com.zalsavel.android.qrc.paypal.ui.payment.toPaypalQrcType
import com.zalsavel.android.qrc.ui.refund.QrcRefund

/** A missing transaction id becomes empty. */
fun QrcRefund.toPayPalQrcRefund() =
    PayPalQrcRefund(type.toPaypalQrcType(), amount, originalAmount, reference, transactionId ?: "")
