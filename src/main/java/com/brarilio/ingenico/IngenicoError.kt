/*
 * Exception that carries a terminal error code and a message, and can be written to and rebuilt
 * from a Parcel. A null or blank message is replaced with a fixed default.
 */
package com.brarilio.ingenico

import android.os.Parcel
import android.os.Parcelable

class IngenicoError(val code: Int = 0, tempMessage: String? = "") : Exception(), Parcelable {
    override val message = if (tempMessage.isNullOrBlank()) {
        "Невідома помилка, спробуйте ще раз."
    } else {
        tempMessage
    }

    /**
     * Reads the code and then the message, the same order in which writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(parcel.readInt(), parcel.readString())

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeInt(code)
        parcel.writeString(message)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<IngenicoError> {
        /**
         * Thrown by the driver for cancelled waits and for unrecognised poll results.
         */
        const val CANCEL_ERROR = 1488
        override fun createFromParcel(parcel: Parcel): IngenicoError {
            return IngenicoError(parcel)
        }

        override fun newArray(size: Int): Array<IngenicoError?> {
            return arrayOfNulls(size)
        }
    }

}
