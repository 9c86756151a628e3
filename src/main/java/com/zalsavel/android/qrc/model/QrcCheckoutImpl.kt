/*
 * Holds a checkout, made of products, optional discounts, an optional service charge, references
 * and a total amount, and parcels it for Android. Each list is written as a count followed by each
 * element as a Parcelable. The discounts get a presence flag before the count, so null and empty
 * stay distinct. createFromParcel reads in exactly the write order, and uses this class's class
 * loader to resolve the nested parcelable types.
 */
package com.zalsavel.android.qrc.model

import android.os.Parcel
import android.os.Parcelable

internal class QrcCheckoutImpl(
    override val products: List<QrcCheckout.Product>,
    override val discounts: List<QrcCheckout.Discount>?,
    override val serviceCharge: QrcCheckout.ServiceCharge?,
    override val references: QrcReferences,
    override val amount: Long
) : QrcCheckout(), Parcelable {
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // The count comes first, so the reader knows how many parcelables to read back.
        dest.writeInt(products.size)
        products.forEach { dest.writeParcelable(it, flags) }
        val discounts = this.discounts
        when (discounts) {
            // Null discounts write only the flag 0. An empty list writes 1 and then 0, and reads
            // back as an empty list rather than null.
            null -> dest.writeInt(0)
            else -> {
                dest.writeInt(1)
                dest.writeInt(discounts.size)
                discounts.forEach { dest.writeParcelable(it, flags) }
            }
        }
        // writeParcelable records a null service charge itself, so no flag is written here, and
        // reading gives back null.
        dest.writeParcelable(serviceCharge, flags)
        dest.writeParcelable(references, flags)
        dest.writeLong(amount)
    }

    internal class Creator : Parcelable.Creator<QrcCheckoutImpl> {
        override fun createFromParcel(source: Parcel): QrcCheckoutImpl {
            return QrcCheckoutImpl(
                products = (0 until source.readInt()).map { source.readParcelable<Product>(QrcCheckoutImpl::class.java.classLoader) as Product },
                discounts = when (source.readInt()) {
                    // A zero flag means the discounts were null. Any other flag is followed by the
                    // count and the elements.
                    0 -> null
                    else -> (0 until source.readInt()).map { source.readParcelable<Discount>(QrcCheckoutImpl::class.java.classLoader) as Discount }.toList()
                },
                serviceCharge = source.readParcelable(QrcCheckoutImpl::class.java.classLoader),
                references = source.readParcelable<QrcReferences>(QrcCheckoutImpl::class.java.classLoader) as QrcReferences,
                amount = source.readLong()
            )
        }

        override fun newArray(size: Int): Array<QrcCheckoutImpl?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR = Creator()
    }
}
