/*
 * Holds a payment's transaction id and optional coordinates, and parcels them. The coordinates are
 * written inline after a presence flag rather than through writeParcelable.
 */
package com.zalsavel.android.qrc.model

import android.os.Parcel
import android.os.Parcelable

class QrcPaymentDetailsImpl(
    override val transactionId: String?,
    override val coordinates: QrcCoordinates?
) : QrcPayment.Details {

    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            writeString(transactionId)
            coordinates?.let {
                writeInt(1)
                // No class name is written here, so the reader must call QrcCoordinates.CREATOR
                // itself after checking the flag, as createFromParcel below does.
                it.writeToParcel(dest, flags)
            } ?: writeInt(0)
        }
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<QrcPaymentDetailsImpl> {
            override fun createFromParcel(parcel: Parcel) = QrcPaymentDetailsImpl(
                parcel.readString(),
                if (parcel.readInt() == 0) null else QrcCoordinates.CREATOR.createFromParcel(parcel)
            )

            override fun newArray(size: Int) = arrayOfNulls<QrcPaymentDetailsImpl?>(size)
        }
    }

}
