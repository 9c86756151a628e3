/*
 * Holds the result of a payment or refund and travels as the DATA of a SUCCESS broadcast. text
 * stays null until the invoker attaches receipt text after the operation.
 */
package com.brarilio.ingenico.data

import android.os.Parcel
import android.os.Parcelable

data class IngenicoReceiptInfo(
        val rrn: String?,
        val transactionId: Int,
        val pan: String?,
        val paymentSystemName: String?,
        val terminalId: String?,
        val operationType: Byte,
        val authCode: String?,
        val merchantId: String?,
        val signVerify: Byte,
        var text: IngenicoReceiptText? = null //don't make it val!! It is assigned after payment/revert
) : Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them. Adding or reordering a
     * field means changing both places together.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readInt(),
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readByte(),
            parcel.readString(),
            parcel.readString(),
            parcel.readByte(),
            parcel.readParcelable(IngenicoReceiptText::class.java.classLoader)) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(rrn)
        parcel.writeInt(transactionId)
        parcel.writeString(pan)
        parcel.writeString(paymentSystemName)
        parcel.writeString(terminalId)
        parcel.writeByte(operationType)
        parcel.writeString(authCode)
        parcel.writeString(merchantId)
        parcel.writeByte(signVerify)
        // Writes null when no receipt was attached. The reading side then gets null back for text.
        parcel.writeParcelable(text, flags)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so that Android finds it when unparcelling the broadcast extra.
     */
    companion object CREATOR : Parcelable.Creator<IngenicoReceiptInfo> {
        override fun createFromParcel(parcel: Parcel): IngenicoReceiptInfo {
            return IngenicoReceiptInfo(parcel)
        }

        override fun newArray(size: Int): Array<IngenicoReceiptInfo?> {
            return arrayOfNulls(size)
        }
    }


}
