/*
 * Holds a checkout discount, made of an optional amount, an optional percentage and a name, and
 * writes it to and reads it from an Android Parcel. Writing and reading must follow the same field
 * order. Each nullable number is preceded by an int flag, 0 for null and 1 for present, and the
 * name comes last.
 */
package com.zalsavel.android.qrc.model

import android.os.Parcel
import android.os.Parcelable

internal class QrcCheckoutDiscountImpl(
    override val amount: Long?,
    override val percentage: Double?,
    override val name: String
) : QrcCheckout.Discount(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        val amount = this.amount
        // For example, an amount of 500 writes 1 and then 500, while null writes only 0, so the
        // reader must skip readLong in that case.
        when (amount) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeLong(amount)
            }
        }
        val percentage = this.percentage
        when (percentage) {
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeDouble(percentage)
            }
        }
        dest.writeString(name)
    }

    internal class Creator : Parcelable.Creator<QrcCheckoutDiscountImpl> {
        override fun createFromParcel(source: Parcel): QrcCheckoutDiscountImpl {
            return QrcCheckoutDiscountImpl(
                amount = when {
                    // Any nonzero flag counts as present, and the value follows directly.
                    source.readInt() == 0 -> null
                    else -> source.readLong()
                },
                percentage = when {
                    source.readInt() == 0 -> null
                    else -> source.readDouble()
                },
                name = source.readString()!!
            )
        }

        override fun newArray(size: Int): Array<QrcCheckoutDiscountImpl?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        /**
         * JvmField exposes CREATOR as a plain static field, the form that Android's Parcelable
         * lookup expects.
         */
        @JvmField
        val CREATOR = QrcCheckoutDiscountImpl.Creator()
    }
}
