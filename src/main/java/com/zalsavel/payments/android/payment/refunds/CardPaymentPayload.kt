package com.zalsavel.payments.android.payment.refunds

import android.os.Parcelable
import kotlinx.parcelize.Parcelize
import java.util.Currency
import java.util.Date

/**
 * A card payment as the backend knows it, found by the app's reference: what a refund needs
 * (its id and amount) and what the refund screen shows. [refundable] is set by the refundable check.
 */
@Parcelize
data class CardPaymentPayload(
    val cardPaymentUUID: String,
    val referenceId: String,
    val amount: Long,
    val currency: Currency,
    val date: Date?,
    val maskedPan: String?,
    val cardType: String?,
    val refundable: Boolean = false
) : Parcelable {
    val cardLastDigits: String?
        get() = maskedPan?.takeLast(4)

    fun isRefundable(): Boolean = refundable
}

/** The completed refund. */
@Parcelize
data class RefundPayload(val refundUUID: String?, val amount: Long, val maskedPan: String?) : Parcelable
