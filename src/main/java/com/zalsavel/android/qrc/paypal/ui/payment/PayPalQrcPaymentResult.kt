package com.zalsavel.android.qrc.paypal.ui.payment

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/**
 * The result of the PayPal/Venmo Payment.
 */
@Parcelize
sealed class PayPalQrcPaymentResult : Parcelable {

    @Parcelize
    class Canceled : PayPalQrcPaymentResult() {
        override fun toString() = "${super.toString()}#Canceled"
    }

    @Parcelize
    class Completed(val payment: PayPalQrcPayment): PayPalQrcPaymentResult() {
        override fun toString() = "${super.toString()}#Completed"
    }

    @Parcelize
    class Failed(val reason: PayPalQrcPaymentFailureReason): PayPalQrcPaymentResult() {
        override fun toString() = "${super.toString()}#Failed"
    }

    /**
     * Subclasses append their own name, giving for example "PayPalQrcPaymentResult#Completed"; the
     * payment and failure reason are never included.
     */
    override fun toString() = "PayPalQrcPaymentResult"

    companion object
}
