/*
 * Defines the refund screen's input, its parcelable result and the progress view shown while the
 * screen waits. QrcRefund writes its five fields to a Parcel in a fixed order, and CREATOR reads
 * them back in that same order, so the two must change together. The loading fragment builds its
 * views in code, with no layout file.
 */
package com.zalsavel.android.qrc.ui.refund

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import com.zalsavel.android.qrc.refund.RefundType

/** What the refund screen refunds: [refundType] of payment [paymentReference], as refund [refundReference]. */
class QrcRefundRequest(val refundType: RefundType, val paymentReference: String, val refundReference: String)

/** A completed refund; amounts in minor units. */
class QrcRefund(
    val type: String,
    val amount: Long,
    val originalAmount: Long,
    val reference: String,
    val transactionId: String?
) : Parcelable {
    /**
     * None of the fields is a file descriptor, so no content flags are set.
     */
    override fun describeContents() = 0

    override fun writeToParcel(dest: Parcel, flags: Int) {
        // This order is the format that createFromParcel reads. Only transactionId may be null
        // here.
        dest.writeString(type)
        dest.writeLong(amount)
        dest.writeLong(originalAmount)
        dest.writeString(reference)
        dest.writeString(transactionId)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<QrcRefund> {
            // The !! on type and reference throws a NullPointerException if the parcel holds null
            // in those slots. Only transactionId comes back nullable.
            override fun createFromParcel(parcel: Parcel) = QrcRefund(
                parcel.readString()!!, parcel.readLong(), parcel.readLong(), parcel.readString()!!, parcel.readString()
            )

            override fun newArray(size: Int) = arrayOfNulls<QrcRefund?>(size)
        }
    }
}

/** Shown while the payment loads or the refund runs: a centred progress indicator. */
class QrcRefundLoadingFragment : Fragment() {
    /**
     * Each call builds a new FrameLayout. Only the inflater's context is used; container is
     * ignored.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply {
            // Wrap-content size with Gravity.CENTER puts the spinner in the middle of the frame.
            addView(
                ProgressBar(inflater.context),
                FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
            )
        }
}
