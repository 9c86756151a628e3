/*
 * Lets a PayPal-typed failure handler accept RefundFailureReason, mapping each reason with
 * toPayPalQrcRefundFailureReason before forwarding it.
 */
package com.zalsavel.android.qrc.paypal.refund

import com.zalsavel.android.qrc.refund.RefundFailureReason

internal class ToQrcRefundOnFailureCallback(private val onFailure: (PayPalQrcRefundFailureReason) -> Unit) : (RefundFailureReason) -> Unit {
    override fun invoke(refundFailureReason: RefundFailureReason) {
        onFailure(refundFailureReason.toPayPalQrcRefundFailureReason())
    }
}
