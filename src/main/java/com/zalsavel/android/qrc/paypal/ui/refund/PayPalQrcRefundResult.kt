/*
 * Models the three outcomes of the refund screen (Canceled, Failed and Completed) as Parcelables
 * sent back in the result Intent. Each subclass has its own CREATOR. The parcelled extra records
 * the concrete class name, and getParcelableExtra uses it to pick the matching CREATOR.
 */
package com.zalsavel.android.qrc.paypal.ui.refund

import android.os.Parcel
import android.os.Parcelable
import com.zalsavel.android.qrc.paypal.refund.PayPalQrcRefundFailureReason

sealed class PayPalQrcRefundResult : Parcelable {

	class Canceled : PayPalQrcRefundResult() {

		override fun toString() = "${super.toString()}#Canceled"

		override fun describeContents(): Int {
			return 0
		}

		override fun writeToParcel(dest: Parcel, flags: Int) {
			// Canceled has no fields. createFromParcel reads this single int and discards it, so
			// the write and the read must stay paired.
			dest.writeInt(1)
		}

		class Creator : Parcelable.Creator<Canceled> {

			override fun createFromParcel(parcelIn: Parcel): Canceled {
				parcelIn.readInt()
				return Canceled()
			}

			override fun newArray(size: Int): Array<Canceled?> {
				return arrayOfNulls(size)
			}
		}

		companion object {
			@JvmField
			val CREATOR: Parcelable.Creator<Canceled> = Creator()
		}
	}

	class Failed(val reason: PayPalQrcRefundFailureReason) : PayPalQrcRefundResult() {

		override fun toString() = "${super.toString()}#Failed"

		override fun describeContents(): Int {
			return 0
		}

		override fun writeToParcel(dest: Parcel, flags: Int) {
			// The reason is nested with writeParcelable and read back with Failed's class loader;
			// a null read fails on the !!.
			dest.writeParcelable(reason, flags)
		}

		class Creator : Parcelable.Creator<Failed> {

			override fun createFromParcel(parcelIn: Parcel): Failed {
				return Failed(parcelIn.readParcelable<PayPalQrcRefundFailureReason>(Failed::class.java.classLoader)!!)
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

	class Completed(val payment: PayPalQrcRefund) : PayPalQrcRefundResult() {
		override fun toString() = "${super.toString()}#Completed"

		override fun describeContents(): Int {
			return 0
		}

		override fun writeToParcel(dest: Parcel, flags: Int) {
			// Writes the refund's fields inline with no marker of its own, so reading hands the
			// same parcel straight to PayPalQrcRefund.CREATOR.
			payment.writeToParcel(dest, flags)
		}

		class Creator : Parcelable.Creator<Completed> {
			override fun createFromParcel(parcelIn: Parcel): Completed {
				return Completed(PayPalQrcRefund.CREATOR.createFromParcel(parcelIn))
			}

			override fun newArray(size: Int): Array<Completed?> {
				return arrayOfNulls(size)
			}
		}

		companion object {
			@JvmField
			val CREATOR: Parcelable.Creator<Completed> = Creator()
		}
	}

	/**
	 * Subclasses append their own name to this string, e.g. Failed prints
	 * PayPalQrcPaymentResult#Failed.
	 */
	override fun toString(): String {
		return "PayPalQrcPaymentResult"
	}

	companion object
}
