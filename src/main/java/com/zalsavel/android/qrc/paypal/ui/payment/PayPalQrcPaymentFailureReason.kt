/*
 * Defines the closed set of reasons a PayPal QR-code payment can fail, each one parcelable so it
 * can travel inside a payment result. Seven subclasses carry no data: each writes a single
 * placeholder int and reads it back before returning a fresh instance, which keeps the parcel
 * position consistent. AboveMaximum and BelowMinimum instead write and read one long amount.
 * toString on every subclass appends the subclass name to the base text.
 */
package com.zalsavel.android.qrc.paypal.ui.payment

import android.os.Parcel
import android.os.Parcelable

sealed class PayPalQrcPaymentFailureReason : Parcelable {
    /**
     * Subclasses append their own name to this text, so Timeout gives
     * PayPalQrcPaymentFailureReason#Timeout.
     */
    override fun toString(): String {
        return "PayPalQrcPaymentFailureReason"
    }

    class Timeout : PayPalQrcPaymentFailureReason() {
        override fun toString(): String {
            return super.toString() + "#Timeout"
        }

        override fun describeContents(): Int = 0

        /**
         * The int 1 is only a marker. createFromParcel reads and discards it, so the writer and
         * the reader consume the same value.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        /**
         * Named CREATOR so that Android's Parcelable machinery finds it as the static CREATOR
         * field.
         */
        companion object CREATOR : Parcelable.Creator<Timeout> {
            override fun createFromParcel(parcel: Parcel): Timeout {
                parcel.readInt()
                // Each unparcelled reason is a new instance and equals is not overridden. Two
                // separately created instances are therefore never equal, so reasons are told
                // apart by type checks.
                return Timeout()
            }

            override fun newArray(size: Int): Array<Timeout?> = arrayOfNulls(size)
        }
    }

    class TechnicalError : PayPalQrcPaymentFailureReason() {
        override fun toString(): String {
            return super.toString() + "#TechnicalError"
        }

        override fun describeContents(): Int = 0

        /**
         * Uses the same discarded int marker as Timeout; only the subclass type carries the
         * information.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<TechnicalError> {
            override fun createFromParcel(parcel: Parcel): TechnicalError {
                parcel.readInt()
                return TechnicalError()
            }

            override fun newArray(size: Int): Array<TechnicalError?> = arrayOfNulls(size)
        }
    }

    class NetworkError : PayPalQrcPaymentFailureReason() {
        override fun toString(): String {
            return super.toString() + "#NetworkError"
        }

        override fun describeContents(): Int = 0

        /**
         * As with the other data-free reasons, the parcel holds one marker int and nothing else.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<NetworkError> {
            override fun createFromParcel(parcel: Parcel): NetworkError {
                parcel.readInt()
                return NetworkError()
            }

            override fun newArray(size: Int): Array<NetworkError?> = arrayOfNulls(size)
        }
    }

    class ActivationNotCompleted : PayPalQrcPaymentFailureReason() {
        override fun toString(): String {
            return super.toString() + "#ActivationNotCompleted"
        }

        override fun describeContents(): Int = 0

        /**
         * The matching reader must keep calling readInt before it returns. Otherwise any later
         * value in the same parcel would be read out of position.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<ActivationNotCompleted> {
            override fun createFromParcel(parcel: Parcel): ActivationNotCompleted {
                parcel.readInt()
                return ActivationNotCompleted()
            }

            override fun newArray(size: Int): Array<ActivationNotCompleted?> = arrayOfNulls(size)
        }
    }

    class LocationFetchFailed : PayPalQrcPaymentFailureReason() {
        override fun toString(): String {
            return super.toString() + "#LocationFetchFailed"
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<LocationFetchFailed> {
            override fun createFromParcel(parcel: Parcel): LocationFetchFailed {
                parcel.readInt()
                return LocationFetchFailed()
            }

            override fun newArray(size: Int): Array<LocationFetchFailed?> = arrayOfNulls(size)
        }
    }

    class SellerDataError : PayPalQrcPaymentFailureReason() {
        override fun toString(): String {
            return super.toString() + "#SellerDataError"
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<SellerDataError> {
            override fun createFromParcel(parcel: Parcel): SellerDataError {
                parcel.readInt()
                return SellerDataError()
            }

            override fun newArray(size: Int): Array<SellerDataError?> = arrayOfNulls(size)
        }
    }

    class FeatureNotEnabled : PayPalQrcPaymentFailureReason() {
        override fun toString(): String {
            return super.toString() + "#FeatureNotEnabled"
        }

        override fun describeContents(): Int = 0

        /**
         * Writing and reading must stay symmetric here too; changing the int to another type would
         * throw the parcel out of step.
         */
        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeInt(1)
        }

        companion object CREATOR : Parcelable.Creator<FeatureNotEnabled> {
            override fun createFromParcel(parcel: Parcel): FeatureNotEnabled {
                parcel.readInt()
                return FeatureNotEnabled()
            }

            override fun newArray(size: Int): Array<FeatureNotEnabled?> = arrayOfNulls(size)
        }
    }

    /**
     * Unlike the marker-only reasons, this one carries data, and the amount is the whole parcel
     * payload.
     */
    class AboveMaximum(val amount: Long) : PayPalQrcPaymentFailureReason() {
        override fun toString(): String {
            // The amount is not included, so logged text shows only the reason name.
            return super.toString() + "#AboveMaximum"
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(amount)
        }

        companion object CREATOR : Parcelable.Creator<AboveMaximum> {
            /**
             * Reads back exactly the long that was written, so 50000 written comes back as
             * AboveMaximum(50000).
             */
            override fun createFromParcel(parcel: Parcel): AboveMaximum {
                return AboveMaximum(parcel.readLong())
            }

            override fun newArray(size: Int): Array<AboveMaximum?> = arrayOfNulls(size)
        }
    }

    /**
     * Mirrors AboveMaximum, holding a single long amount as its only parcel content.
     */
    class BelowMinimum(val amount: Long) : PayPalQrcPaymentFailureReason() {
        override fun toString(): String {
            return super.toString() + "#BelowMinimum"
        }

        override fun describeContents(): Int = 0

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeLong(amount)
        }

        companion object CREATOR : Parcelable.Creator<BelowMinimum> {
            override fun createFromParcel(parcel: Parcel): BelowMinimum {
                return BelowMinimum(parcel.readLong())
            }

            /**
             * Returns a null-filled array of the requested size, as Parcelable.Creator requires.
             */
            override fun newArray(size: Int): Array<BelowMinimum?> = arrayOfNulls(size)
        }
    }
}
