/*
 * Holds a payment commission's total, VAT amount, VAT rate, model id and nested model, and writes
 * them to an Android Parcel. writeToParcel and CREATOR.createFromParcel must handle the fields in
 * the same order. Each nullable number is preceded by an int flag, 1 when present and 0 when
 * absent, so a null comes back as null rather than as zero.
 */
package com.zalsavel.android.qrc.model

import android.os.Parcel
import android.os.Parcelable

class QrcPaymentCommissionImpl(
    override val totalAmount: Long?,
    override val vatAmount: Long?,
    override val vatRate: Double?,
    override val modelId: String?,
    override val model: QrcPayment.Commission.Model?
) : QrcPayment.Commission {

    override fun describeContents() = 0

    /**
     * The write order is the parcel layout, and changing it alone misaligns every later read. For
     * example, a null vatAmount writes only 0, so the next int read is the vatRate flag.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.apply {
            totalAmount?.let {
                writeInt(1)
                writeLong(it)
            } ?: writeInt(0)
            vatAmount?.let {
                writeInt(1)
                writeLong(it)
            } ?: writeInt(0)
            vatRate?.let {
                writeInt(1)
                writeDouble(it)
            } ?: writeInt(0)
            writeString(modelId)
            // writeParcelable also records the model's class name, so the reader needs a class
            // loader that can resolve it.
            writeParcelable(model, flags)
        }
    }


    companion object {
        @JvmField val CREATOR = object : Parcelable.Creator<QrcPaymentCommissionImpl> {
            // The arguments read the fields in write order, and a 0 flag yields null without
            // consuming a value.
            override fun createFromParcel(parcel: Parcel) = QrcPaymentCommissionImpl(
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readLong(),
                if (parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readString(),
                parcel.readParcelable<QrcPayment.Commission.Model?>(QrcPaymentCommissionImpl::class.java.classLoader)
            )

            override fun newArray(size: Int) = arrayOfNulls<QrcPaymentCommissionImpl?>(size)
        }
    }
}
