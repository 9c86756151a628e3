/*
 * Carries a commission model's fixed part and percentage, and parcels them with the same
 * presence-flag layout that the commission uses.
 */
package com.zalsavel.android.qrc.model

import android.os.Parcel
import android.os.Parcelable

class QrcPaymentCommissionModelImpl(
    override val fixed: Long?,
    override val percentage: Double?
) : QrcPayment.Commission.Model {

    override fun describeContents() = 0

    /**
     * Each field becomes an int flag, followed by the value only when it is non-null. For example,
     * fixed = null and percentage = 1.5 write 0, 1, 1.5.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            fixed?.let {
                writeInt(1)
                writeLong(it)
            } ?: writeInt(0)
            percentage?.let {
                writeInt(1)
                writeDouble(it)
            } ?: writeInt(0)
        }
    }


    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<QrcPaymentCommissionModelImpl> {
            // The parcel carries no field names, so this argument order must match the write order
            // exactly.
            override fun createFromParcel(parcel: Parcel) = QrcPaymentCommissionModelImpl(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readDouble()
            )

            override fun newArray(size: Int) = arrayOfNulls<QrcPaymentCommissionModelImpl?>(size)
        }
    }
}
