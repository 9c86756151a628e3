/*
 * Carries the details of one completed PayPal QRC refund between components as a Parcelable, and
 * builds one from a QrcRefund. The fields go into a Parcel in a fixed order: the type by enum
 * name, then the two amounts, then the two strings.
 */
package com.zalsavel.android.qrc.paypal.ui.refund

import android.os.Parcel
import android.os.Parcelable
import com.zalsavel.android.qrc.paypal.ui.PayPalQrcType
import com.zalsavel.android.qrc.paypal.ui.payment.toPaypalQrcType
import com.zalsavel.android.qrc.ui.refund.QrcRefund

class PayPalQrcRefund(val type: PayPalQrcType, val amount: Long, val originalAmount: Long, val reference: String, val transactionId: String) :
    Parcelable {

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The write order must match createFromParcel exactly, because a Parcel holds no field names,
     * only values in sequence.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(type.name)
        dest.writeLong(amount)
        dest.writeLong(originalAmount)
        dest.writeString(reference)
        dest.writeString(transactionId)
    }

    class Creator : Parcelable.Creator<PayPalQrcRefund> {

        override fun createFromParcel(parcelIn: Parcel): PayPalQrcRefund {
            // Reads the fields back in the order writeToParcel wrote them; valueOf throws if the
            // stored name matches no PayPalQrcType constant.
            return PayPalQrcRefund(
                PayPalQrcType.valueOf(parcelIn.readString()!!),
                parcelIn.readLong(),
                parcelIn.readLong(),
                parcelIn.readString()!!,
                parcelIn.readString()!!
            )
        }

        override fun newArray(size: Int): Array<PayPalQrcRefund?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PayPalQrcRefund> = Creator()
    }
}

/** A missing transaction id becomes empty. */
fun QrcRefund.toPayPalQrcRefund() =
    PayPalQrcRefund(type.toPaypalQrcType(), amount, originalAmount, reference, transactionId ?: "")
