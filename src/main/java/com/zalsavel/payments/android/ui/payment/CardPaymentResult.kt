/*
 * Carries the outcome of a card payment as a Parcelable: Canceled holds nothing, Failed wraps a
 * FailureReason and Completed wraps a Transaction.ResultPayload. Each case has a companion named
 * CREATOR, which Kotlin exposes as the static CREATOR field that Parcelable unmarshalling looks
 * up.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Parcel
import android.os.Parcelable

import com.zalsavel.payments.android.payment.Transaction

/**
 * The result of a card payment.
 */
sealed class CardPaymentResult : Parcelable {

    class Canceled : CardPaymentResult() {

        override fun describeContents(): Int = 0

        /**
         * Nothing is written, so reading a Canceled always creates a new empty instance.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {
            // no-op
        }

        companion object CREATOR : Parcelable.Creator<Canceled> {
            override fun createFromParcel(source: Parcel?): Canceled = Canceled()
            override fun newArray(size: Int): Array<Canceled?> = arrayOfNulls(size)
        }
    }

    class Failed(val reason: FailureReason) : CardPaymentResult() {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeParcelable(reason, flags)
        }

        companion object CREATOR : Parcelable.Creator<Failed> {
            /**
             * Returns null instead of a Failed when no reason can be read from the parcel.
             */
            override fun createFromParcel(source: Parcel?): Failed? {
                val reason = source?.readParcelable<FailureReason>(FailureReason::class.java.classLoader)
                    ?: return null
                return Failed(reason)
            }

            override fun newArray(size: Int): Array<Failed?> = arrayOfNulls(size)
        }
    }

    class Completed(val payload: Transaction.ResultPayload) : CardPaymentResult() {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeParcelable(payload, flags)
        }

        companion object CREATOR : Parcelable.Creator<Completed> {
            override fun createFromParcel(source: Parcel?): Completed? {
                // The payload is read with the class loader of Transaction, the outer class of
                // ResultPayload; a missing payload yields null instead of a Completed.
                val payload = source?.readParcelable<Transaction.ResultPayload>(Transaction::class.java.classLoader)
                    ?: return null
                return Completed(payload)
            }

            override fun newArray(size: Int): Array<Completed?> = arrayOfNulls(size)
        }
    }
}
