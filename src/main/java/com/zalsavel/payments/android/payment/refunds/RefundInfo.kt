/*
 * Holds the data for one refund (id, amount, card payment and transaction reference) and makes it
 * Parcelable so it can be passed between Android components. The Builder supplies defaults, and
 * the parcel constructor reads fields in the same order writeToParcel writes them.
 */
package com.zalsavel.payments.android.payment.refunds

import android.os.Parcel
import android.os.Parcelable
import com.zalsavel.payments.android.payment.TransactionReference
import java.util.UUID

class RefundInfo(
    val id: UUID,
    val amount: Long,
    val cardPayment: CardPaymentPayload,
    val reference: TransactionReference
) : Parcelable {

    /**
     * Reads the id, amount, card payment and reference in write order; a missing string or
     * parcelable throws IllegalArgumentException instead of producing a partial object.
     */
    constructor(parcel: Parcel) : this(
        UUID.fromString(parcel.readString() ?: throw IllegalArgumentException("Broken parcel")),
        parcel.readLong(),
        parcel.readParcelable<CardPaymentPayload>(CardPaymentPayload::class.java.classLoader)
            ?: throw IllegalArgumentException("Broken parcel"),
        parcel.readParcelable<TransactionReference>(TransactionReference::class.java.classLoader)
            ?: throw IllegalArgumentException("Broken parcel")
    )

    /**
     * The field order here must stay in step with the parcel constructor.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(id.toString())
        dest.writeLong(amount)
        dest.writeParcelable(cardPayment, flags)
        dest.writeParcelable(reference, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    class Builder(private val cardPayment: CardPaymentPayload) {
        private var amount: Long? = null
        private var reference: TransactionReference? = null

        fun reference(transactionReference: TransactionReference) =
            apply { this.reference = transactionReference }

        fun amount(amount: Long) = apply { this.amount = amount }

        /**
         * Each build makes a new random id. Amount falls back to the full card payment amount, so
         * skipping amount() on a 1500 payment gives 1500. A missing reference throws.
         */
        fun build() = RefundInfo(
            UUID.randomUUID(),
            amount ?: cardPayment.amount,
            cardPayment,
            reference ?: throw IllegalArgumentException("Transaction reference must be specified")
        )
    }

    companion object CREATOR : Parcelable.Creator<RefundInfo> {
        override fun createFromParcel(parcel: Parcel?): RefundInfo? {
            // A null parcel yields null rather than an exception.
            if (parcel == null) {
                return null
            }
            return RefundInfo(parcel)
        }

        override fun newArray(size: Int): Array<RefundInfo?> {
            return arrayOfNulls(size)
        }
    }
}
