/*
 * Adapts a PayPal-typed success handler into a plain function over QrcPayment. Each delivered
 * payment is converted with the stored reference before it is forwarded.
 */
package com.zalsavel.android.qrc.paypal.refund

import com.zalsavel.android.qrc.model.QrcPayment
import com.zalsavel.android.qrc.paypal.ui.payment.PayPalQrcPayment
import com.zalsavel.android.qrc.paypal.ui.payment.toPayPalQrcPayment

internal class ToQrcOnSuccessCallback(private val onSuccess: (PayPalQrcPayment) -> Unit,
                             private val reference: String) : (QrcPayment) -> Unit {
    override fun invoke(qrcPayment: QrcPayment) {
        onSuccess(qrcPayment.toPayPalQrcPayment(reference))
    }
}
