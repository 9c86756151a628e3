/*
 * Holds the customer and merchant receipt copies as a Parcelable nested inside
 * IngenicoReceiptInfo. The invoker fills both copies with the same text.
 */
package com.brarilio.ingenico.data

import android.os.Parcel
import android.os.Parcelable

data class IngenicoReceiptText(
        val customer: String,
        val merchant: String
) : Parcelable{

	/**
	 * The !! throws if a null string is read, but writeToParcel writes only non-null values.
	 */
	constructor(parcel: Parcel) : this(
			parcel.readString()!!,
			parcel.readString()!!
	)

	override fun writeToParcel(parcel: Parcel, flags: Int) {
		with(parcel){
			writeString(customer)
			writeString(merchant)
		}
	}

	override fun describeContents(): Int {
		return 0
	}

	companion object CREATOR : Parcelable.Creator<IngenicoReceiptText> {
		override fun createFromParcel(parcel: Parcel): IngenicoReceiptText {
			return IngenicoReceiptText(parcel)
		}

		override fun newArray(size: Int): Array<IngenicoReceiptText?> {
			return arrayOfNulls(size)
		}
	}


}
