/*
 * Models the ways a PayPal QR refund can fail as a closed set of twelve stateless subtypes that
 * can travel through Android Parcels, for example inside Intents or Bundles. Each subtype writes a
 * single marker int, and its Creator reads that int back and builds a fresh instance. The concrete
 * type is therefore recovered from whichever CREATOR the reader uses, not from the parcel content.
 * The base class's toString gives a readable tag for logs.
 */
package com.zalsavel.android.qrc.paypal.refund

import android.os.Parcel
import android.os.Parcelable

/**
 * The label is used only by toString. No subtype overrides equals, so two separately created
 * instances of the same reason are not equal; match them with is checks rather than ==.
 */
sealed class PayPalQrcRefundFailureReason(private val toString: String) :
    Parcelable {

    /**
     * Returns 0 because no subtype writes file descriptors into the parcel.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Prefixes the subtype's label, so a Cancelled instance prints as
     * "PayPalQrcRefundFailureReason#Cancelled".
     */
    override fun toString(): String {
        return "PayPalQrcRefundFailureReason#$toString"
    }

    /**
     * Every sibling below follows the same pattern: no fields, a one-int parcel form, and a nested
     * Creator exposed through a static CREATOR field.
     */
    class Cancelled: PayPalQrcRefundFailureReason("Cancelled") {
        /**
         * flags is not read, because the object has no state whose written form could depend on
         * it.
         */
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Every subtype writes the same value 1, so it does not tell them apart; it only has
            // to pair with the single readInt in createFromParcel.
            parcel.writeInt(1)
        }

        class Creator : Parcelable.Creator<Cancelled> {
            override fun createFromParcel(parcel: Parcel): Cancelled {
                // The int is read and discarded so the parcel position moves past this object,
                // keeping any values written after it aligned.
                parcel.readInt()
                return Cancelled()
            }

            override fun newArray(size: Int): Array<Cancelled?> {
                // Returns an array of nulls of the requested size for the framework to fill.
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Cancelled> = Creator()
        }
    }

    /**
     * toString yields "PayPalQrcRefundFailureReason#NotAuthenticated"; the parcel form is the same
     * single int as Cancelled.
     */
    class NotAuthenticated: PayPalQrcRefundFailureReason("NotAuthenticated") {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        class Creator : Parcelable.Creator<NotAuthenticated> {
            override fun createFromParcel(parcel: Parcel): NotAuthenticated {
                // Reading must consume exactly what writeToParcel wrote, here one int, or later
                // reads from the same parcel shift.
                parcel.readInt()
                return NotAuthenticated()
            }

            override fun newArray(size: Int): Array<NotAuthenticated?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<NotAuthenticated> = Creator()
        }
    }

    /**
     * Prints as "PayPalQrcRefundFailureReason#NotAuthorized".
     */
    class NotAuthorized: PayPalQrcRefundFailureReason("NotAuthorized") {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        class Creator : Parcelable.Creator<NotAuthorized> {
            override fun createFromParcel(parcel: Parcel): NotAuthorized {
                parcel.readInt()
                return NotAuthorized()
            }

            override fun newArray(size: Int): Array<NotAuthorized?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<NotAuthorized> = Creator()
        }
    }

    /**
     * Prints as "PayPalQrcRefundFailureReason#AlreadyRefunded"; it holds no refund data, so
     * nothing beyond the marker is written.
     */
    class AlreadyRefunded: PayPalQrcRefundFailureReason("AlreadyRefunded") {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        class Creator : Parcelable.Creator<AlreadyRefunded> {
            override fun createFromParcel(parcel: Parcel): AlreadyRefunded {
                parcel.readInt()
                return AlreadyRefunded()
            }

            override fun newArray(size: Int): Array<AlreadyRefunded?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AlreadyRefunded> = Creator()
        }
    }

    /**
     * Prints as "PayPalQrcRefundFailureReason#NotFound".
     */
    class NotFound: PayPalQrcRefundFailureReason("NotFound") {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        class Creator : Parcelable.Creator<NotFound> {
            override fun createFromParcel(parcel: Parcel): NotFound {
                parcel.readInt()
                return NotFound()
            }

            override fun newArray(size: Int): Array<NotFound?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<NotFound> = Creator()
        }
    }

    /**
     * Prints as "PayPalQrcRefundFailureReason#AmountTooHigh"; no amount or limit is carried, only
     * the reason itself.
     */
    class AmountTooHigh: PayPalQrcRefundFailureReason("AmountTooHigh") {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        class Creator : Parcelable.Creator<AmountTooHigh> {
            override fun createFromParcel(parcel: Parcel): AmountTooHigh {
                parcel.readInt()
                return AmountTooHigh()
            }

            override fun newArray(size: Int): Array<AmountTooHigh?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<AmountTooHigh> = Creator()
        }
    }

    /**
     * Prints as "PayPalQrcRefundFailureReason#PartialRefundNotSupported".
     */
    class PartialRefundNotSupported: PayPalQrcRefundFailureReason("PartialRefundNotSupported") {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        class Creator : Parcelable.Creator<PartialRefundNotSupported> {
            override fun createFromParcel(parcel: Parcel): PartialRefundNotSupported {
                parcel.readInt()
                return PartialRefundNotSupported()
            }

            override fun newArray(size: Int): Array<PartialRefundNotSupported?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<PartialRefundNotSupported> = Creator()
        }
    }
    /**
     * Prints as "PayPalQrcRefundFailureReason#InsufficientFunds".
     */
    class InsufficientFunds: PayPalQrcRefundFailureReason("InsufficientFunds") {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        class Creator : Parcelable.Creator<InsufficientFunds> {
            override fun createFromParcel(parcel: Parcel): InsufficientFunds {
                parcel.readInt()
                return InsufficientFunds()
            }

            override fun newArray(size: Int): Array<InsufficientFunds?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<InsufficientFunds> = Creator()
        }
    }
    /**
     * Prints as "PayPalQrcRefundFailureReason#RefundExpired"; no expiry time is stored.
     */
    class RefundExpired: PayPalQrcRefundFailureReason("RefundExpired") {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        class Creator : Parcelable.Creator<RefundExpired> {
            override fun createFromParcel(parcel: Parcel): RefundExpired {
                parcel.readInt()
                return RefundExpired()
            }

            override fun newArray(size: Int): Array<RefundExpired?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<RefundExpired> = Creator()
        }
    }

    /**
     * Prints as "PayPalQrcRefundFailureReason#TechnicalError".
     */
    class TechnicalError: PayPalQrcRefundFailureReason("TechnicalError") {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        class Creator : Parcelable.Creator<TechnicalError> {
            override fun createFromParcel(parcel: Parcel): TechnicalError {
                parcel.readInt()
                return TechnicalError()
            }

            override fun newArray(size: Int): Array<TechnicalError?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<TechnicalError> = Creator()
        }
    }

    /**
     * Prints as "PayPalQrcRefundFailureReason#NetworkError".
     */
    class NetworkError: PayPalQrcRefundFailureReason("NetworkError") {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        class Creator : Parcelable.Creator<NetworkError> {
            override fun createFromParcel(parcel: Parcel): NetworkError {
                parcel.readInt()
                return NetworkError()
            }

            override fun newArray(size: Int): Array<NetworkError?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<NetworkError> = Creator()
        }
    }

    /**
     * Prints as "PayPalQrcRefundFailureReason#Failed"; as with every subtype, each read returns a
     * new instance, so object identity is not kept across parcelling.
     */
    class Failed: PayPalQrcRefundFailureReason("Failed") {
        override fun writeToParcel(parcel: Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        class Creator : Parcelable.Creator<Failed> {
            override fun createFromParcel(parcel: Parcel): Failed {
                parcel.readInt()
                return Failed()
            }

            override fun newArray(size: Int): Array<Failed?> {
                return arrayOfNulls(size)
            }
        }

        companion object {
            @JvmField
            val CREATOR: Parcelable.Creator<Failed> = Creator()
        }
    }
}
