/*
 * Describes why a payment failed as a sealed set of Parcelable types, so a reason can be put in a
 * Bundle or Intent and rebuilt on the other side. Five subclasses hold no data: they write nothing
 * to the parcel, and their creator builds a fresh instance without reading. TechnicalError alone
 * carries a description string, which is the single value written and read back. No subclass
 * overrides equals, so reasons are told apart by type checks such as is or when, not by ==.
 */
package com.zalsavel.payments.android.ui.payment

import android.os.Parcel
import android.os.Parcelable

/**
 * Because the class is sealed, a when over a FailureReason can be exhaustive across the six
 * subclasses declared here.
 */
sealed class FailureReason : Parcelable {
    class IllegalArguments : FailureReason(){
        /**
         * Naming the companion CREATOR makes Kotlin emit a static CREATOR field on the class,
         * which is where Android's Parcelable support looks for the factory.
         */
        companion object CREATOR : Parcelable.Creator<IllegalArguments> {
            override fun createFromParcel(parcel: Parcel): IllegalArguments? {
                return IllegalArguments()
            }

            override fun newArray(size: Int): Array<IllegalArguments?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        /**
         * Nothing is written because the type alone identifies the reason, and createFromParcel
         * reads nothing, so both sides stay in step.
         */
        override fun writeToParcel(dest: Parcel?, flags: Int) {

        }
    }
    class NotAuthorized : FailureReason(){
        companion object CREATOR : Parcelable.Creator<NotAuthorized> {
            override fun createFromParcel(parcel: Parcel): NotAuthorized? {
                return NotAuthorized()
            }

            override fun newArray(size: Int): Array<NotAuthorized?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel?, flags: Int) {
        }
    }
    class AboveMaximum : FailureReason(){
        companion object CREATOR : Parcelable.Creator<AboveMaximum> {
            override fun createFromParcel(parcel: Parcel): AboveMaximum? {
                return AboveMaximum()
            }

            override fun newArray(size: Int): Array<AboveMaximum?> {
                return arrayOfNulls(size)
            }

        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel?, flags: Int) {
        }
    }
    class BelowMinimum : FailureReason(){
        companion object CREATOR : Parcelable.Creator<BelowMinimum> {
            override fun createFromParcel(parcel: Parcel): BelowMinimum? {
                return BelowMinimum()
            }

            override fun newArray(size: Int): Array<BelowMinimum?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel?, flags: Int) {
        }
    }

    class NetworkError : FailureReason(){
        companion object CREATOR : Parcelable.Creator<NetworkError> {
            override fun createFromParcel(parcel: Parcel): NetworkError? {
                return NetworkError()
            }

            override fun newArray(size: Int): Array<NetworkError?> {
                return arrayOfNulls(size)
            }
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel?, flags: Int) {

        }

    }

    /**
     * The constructor is internal, so code outside this module can receive and unparcel a
     * TechnicalError but cannot build one directly.
     */
    class TechnicalError internal constructor(private val description:String) : FailureReason(){
        companion object CREATOR : Parcelable.Creator<TechnicalError> {
            override fun createFromParcel(parcel: Parcel?): TechnicalError? {
                // Returns null instead of an instance when the parcel is null or its string was
                // written as null.
                return parcel?.readString()?.run(::TechnicalError)
            }

            override fun newArray(size: Int): Array<TechnicalError?> {
                return arrayOfNulls(size)
            }
        }
        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(dest: Parcel?, flags: Int) {
            // This must stay the only value written, in the position that createFromParcel reads
            // it back.
            dest?.writeString(description)
        }

        override fun toString(): String {
            return "TechnicalError[$description]"
        }


    }

}
