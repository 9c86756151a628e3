/*
 * Models the reasons a QR code retrieval can fail as a closed set of Parcelable subclasses, so a
 * reason can travel in a Bundle or Intent. Each subclass writes a single int marker to the parcel
 * and its CREATOR reads that marker back and discards it, so the class alone identifies the
 * reason. The name passed to the base constructor goes into no parcel and is used only by
 * toString.
 */
package com.zalsavel.android.qrc.paypal.refund

import android.os.Parcel
import android.os.Parcelable

/**
 * The name is private and never written to the parcel; after unparcelling it is rebuilt by the
 * subclass constructor, not restored from data.
 */
sealed class PayPalQrcRetrieveFailureReason(private val name: String) : Parcelable {

    /**
     * The four subclasses below follow this same pattern: one marker int written, then read and
     * discarded on creation.
     */
    class NotAuthenticated : PayPalQrcRetrieveFailureReason("NotAuthenticated") {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            // The value 1 carries no meaning, but this write must stay paired with the read in
            // createFromParcel so later parcel reads stay aligned.
            dest.writeInt(1)
        }

        /**
         * Naming the companion CREATOR exposes it as the static CREATOR field that Parcel looks up
         * when recreating the object.
         */
        companion object CREATOR : Parcelable.Creator<NotAuthenticated> {
            override fun createFromParcel(parcel: Parcel): NotAuthenticated {
                // Consumes the marker written by writeToParcel; the result is ignored and a fresh
                // instance is returned.
                parcel.readInt()
                return NotAuthenticated()
            }

            override fun newArray(size: Int): Array<NotAuthenticated?> {
                return arrayOfNulls(size)
            }
        }
    }

    class NotAuthorized : PayPalQrcRetrieveFailureReason("NotAuthorized") {

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<NotAuthorized> {
            override fun createFromParcel(parcel: Parcel): NotAuthorized {
                parcel.readInt()
                return NotAuthorized()
            }

            override fun newArray(size: Int): Array<NotAuthorized?> {
                return arrayOfNulls(size)
            }
        }
    }

    class NotFound : PayPalQrcRetrieveFailureReason("NotFound") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<NotFound> {
            override fun createFromParcel(parcel: Parcel): NotFound {
                parcel.readInt()
                return NotFound()
            }

            override fun newArray(size: Int): Array<NotFound?> {
                return arrayOfNulls(size)
            }
        }
    }

    class TechnicalError : PayPalQrcRetrieveFailureReason("TechnicalError") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<TechnicalError> {
            override fun createFromParcel(parcel: Parcel): TechnicalError {
                parcel.readInt()
                return TechnicalError()
            }

            override fun newArray(size: Int): Array<TechnicalError?> {
                return arrayOfNulls(size)
            }
        }
    }

    class NetworkError : PayPalQrcRetrieveFailureReason("NetworkError") {
        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<NetworkError> {
            override fun createFromParcel(parcel: Parcel): NetworkError {
                parcel.readInt()
                return NetworkError()
            }

            override fun newArray(size: Int): Array<NetworkError?> {
                return arrayOfNulls(size)
            }
        }
    }

    /**
     * For example, NotFound prints as "PayPalQrcRetrieveFailureReason#NotFound". equals is not
     * overridden here, so callers tell reasons apart with is checks rather than by comparing
     * instances.
     */
    override fun toString(): String {
        return "PayPalQrcRetrieveFailureReason#$name"
    }
}
