/*
 * Adapts the shared QrcRefundManager to a PayPal-facing payment lookup by wrapping the PayPal
 * callbacks in adapter callbacks and forwarding the call.
 */
package com.zalsavel.android.qrc.paypal.refund

import com.zalsavel.android.qrc.paypal.ui.payment.PayPalQrcPayment
import com.zalsavel.android.qrc.refund.QrcRefundManager

/** Finds PayPal QR-code payments for the refund screens. */
interface PayPalQrcRefundManager {
    /** Looks the payment up by the merchant's [reference]. */
    fun retrievePayment(
        reference: String,
        onSuccess: (PayPalQrcPayment) -> Unit,
        onFailure: (PayPalQrcRetrieveFailureReason) -> Unit
    )

    companion object {
        // Returns an anonymous wrapper that holds nothing but manager, so each call goes straight
        // to manager.retrievePayment.
        fun create(manager: QrcRefundManager): PayPalQrcRefundManager = object : PayPalQrcRefundManager {
            // The reference goes both to the lookup and to the success adapter's constructor.
            override fun retrievePayment(
                reference: String,
                onSuccess: (PayPalQrcPayment) -> Unit,
                onFailure: (PayPalQrcRetrieveFailureReason) -> Unit
            ) = manager.retrievePayment(
                reference,
                ToQrcOnSuccessCallback(onSuccess, reference),
                ToQrcRetrieveOnFailureCallback(onFailure)
            )
        }
    }
}
