/*
 * Models the three ways a refund can end, as parcelable values. Completed carries a payload,
 * Failed carries a reason, and Canceled carries nothing. Each subclass has its own CREATOR, so a
 * reader must know or recover the concrete subclass to rebuild it.
 */
package com.zalsavel.payments.android.ui.refunds

import android.os.Parcel
import android.os.Parcelable
import com.zalsavel.payments.android.payment.refunds.RefundFailureReason
import com.zalsavel.payments.android.payment.refunds.RefundPayload

/**
 * Refund result values
 */
sealed class RefundResult : Parcelable {
    class Completed(val payload: RefundPayload) : RefundResult() {
        override fun writeToParcel(dest: Parcel?, flags: Int) {
            // Only the payload is written, so createFromParcel must read exactly one parcelable
            // back.
            dest?.writeParcelable(payload, flags)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Completed> {
            override fun createFromParcel(parcel: Parcel?) : Completed? {
                // A null parcel or a null read returns null rather than building Completed without
                // a payload.
                return Completed((parcel?.readParcelable(RefundPayload::class.java.classLoader) ?: return null))
            }

            override fun newArray(size: Int) = Array<Completed?>(size) { null }
        }
    }

    class Failed(val reason: RefundFailureReason) : RefundResult() {
        override fun writeToParcel(dest: Parcel?, flags: Int) {
            dest?.writeParcelable(reason, flags)
        }

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Failed> {
            override fun createFromParcel(parcel: Parcel?) : Failed? {
                // Same rule as Completed: a missing reason yields null, never a Failed.
                return Failed((parcel?.readParcelable(RefundFailureReason::class.java.classLoader) ?: return null))
            }

            override fun newArray(size: Int) = Array<Failed?>(size) { null }
        }
    }

    class Canceled : RefundResult() {
        /**
         * Nothing is written, so reading builds a fresh Canceled without consuming any parcel
         * data.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {}

        override fun describeContents() = 0

        companion object CREATOR : Parcelable.Creator<Canceled> {
            override fun createFromParcel(parcel: Parcel?): Canceled {
                return Canceled()
            }

            override fun newArray(size: Int) = Array<Canceled?>(size) { null }
        }
    }
}
