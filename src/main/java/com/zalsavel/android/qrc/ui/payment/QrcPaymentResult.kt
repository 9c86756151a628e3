/*
 * Parcelable result of a QR payment flow: cancelled, failed, or completed with a QrcPayment. Each
 * subclass has its own Creator and a @JvmField CREATOR, which Android reads as a static field when
 * it restores a parcel. Cancelled and Failed carry no data but write one int and read it back, so
 * each writeToParcel and createFromParcel pair stays in step.
 */
package com.zalsavel.android.qrc.ui.payment

import android.os.Parcel
import android.os.Parcelable
import com.zalsavel.android.qrc.model.QrcPayment

sealed class QrcPaymentResult : Parcelable {

    class Cancelled(): QrcPaymentResult() {
        class Creator(): Parcelable.Creator<Cancelled> {
            override fun createFromParcel(parcel: Parcel): Cancelled {
                // Reads and drops the int written by writeToParcel to keep the parcel position
                // aligned.
                parcel.readInt()
                return Cancelled()
            }

            override fun newArray(size: Int): Array<Cancelled?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Cancelled> = Creator()
        }
    }

    class Failed(): QrcPaymentResult() {
        class Creator(): Parcelable.Creator<Failed> {
            override fun createFromParcel(parcel: Parcel): Failed {
                // Reads and drops the int written by writeToParcel, as in Cancelled.
                parcel.readInt()
                return Failed()
            }

            override fun newArray(size: Int): Array<Failed?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Failed> = Creator()
        }
    }

    class Completed(
        val payment: QrcPayment
    ) : QrcPaymentResult() {
        class Creator() : Parcelable.Creator<Completed> {
            override fun createFromParcel(parcel: Parcel): Completed {
                return Completed(
                    payment = parcel.readParcelable<QrcPayment>(Completed::class.java.classLoader)!!
                )
            }

            override fun newArray(size: Int): Array<Completed?> = arrayOfNulls(size)
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeParcelable(payment, flags)
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Completed> = Creator()
        }
    }

    companion object
}
