/*
 * Packs a completed payment's appearance type, amount and three optional reference strings into an
 * Android Parcel, and rebuilds the payment from one. writeToParcel and CREATOR.createFromParcel
 * must keep the same field order, because Parcel values are read back by position.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.os.Parcel
import android.os.Parcelable

import com.zalsavel.android.qrc.paypal.ui.PayPalQrcType

class PayPalQrcPayment(
    val type: PayPalQrcType,
    val amount: Long,
    val reference: String?,
    @Deprecated("Use referenceNumber instead") val transactionId: String?,
    val referenceNumber: String?
) : Parcelable {
    override fun describeContents(): Int = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(type.name)
            writeLong(amount)
            writeString(reference)
            writeString(transactionId)
            writeString(referenceNumber)
        }
    }

    companion object CREATOR : Parcelable.Creator<PayPalQrcPayment> {
        /**
         * The type travels as its enum name, and valueOf throws if that name matches no
         * PayPalQrcType constant.
         */
        override fun createFromParcel(parcel: Parcel) =
            PayPalQrcPayment(
                PayPalQrcType.valueOf(parcel.readString()!!),
                parcel.readLong(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString()
            )

        override fun newArray(size: Int): Array<PayPalQrcPayment?> = arrayOfNulls(size)
    }
}
