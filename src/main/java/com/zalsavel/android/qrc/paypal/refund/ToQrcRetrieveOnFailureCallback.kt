/*
 * Lets a PayPal-typed handler receive RetrieveFailureReason values, mapping each one with
 * toPayPalQrcRetrieveFailureReason before calling it.
 */
package com.zalsavel.android.qrc.paypal.refund

import com.zalsavel.android.qrc.refund.RetrieveFailureReason

class ToQrcRetrieveOnFailureCallback(private val onFailure: (PayPalQrcRetrieveFailureReason) -> Unit) : (RetrieveFailureReason) -> Unit {
    override fun invoke(failureReason: RetrieveFailureReason) {
        onFailure(failureReason.toPayPalQrcRetrieveFailureReason())
    }
}
