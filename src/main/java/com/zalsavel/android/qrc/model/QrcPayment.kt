/*
 * Models QR-code payments: the payment types and their mapping to the auth library's PaymentType,
 * parcelable coordinates, and the QrcPayment interface with its commission and details.
 * QrcPaymentImpl keeps the raw service JSON and writes only that string to a parcel. When read
 * back, the string is parsed again with toQrcPayment, so every property is rebuilt from the JSON.
 */
package com.zalsavel.android.qrc.model

import android.os.Parcel
import android.os.Parcelable
import com.zalsavel.android.auth.model.PaymentType
import org.json.JSONObject

enum class QrcPaymentType { PayPal, Alipay, Venmo }

/**
 * The when is exhaustive, so a new enum constant does not compile until it is mapped.
 */
fun QrcPaymentType.toPaymentType(): PaymentType = when (this) {
    QrcPaymentType.PayPal -> PaymentType.PAYPAL
    QrcPaymentType.Alipay -> PaymentType.ALIPAY
    QrcPaymentType.Venmo -> PaymentType.VENMO
}

class QrcCoordinates(val latitude: Double, val longitude: Double) : Parcelable {
    override fun describeContents() = 0

    /**
     * The write order, latitude then longitude, must match createFromParcel, whose arguments are
     * read left to right.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(latitude)
        dest.writeDouble(longitude)
    }

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<QrcCoordinates> {
            override fun createFromParcel(parcel: Parcel) = QrcCoordinates(parcel.readDouble(), parcel.readDouble())
            override fun newArray(size: Int) = arrayOfNulls<QrcCoordinates?>(size)
        }
    }
}

/** A QR-code payment as the service reports it; amounts in minor units. */
interface QrcPayment : Parcelable {
    /** "PAYPAL" or "VENMO". */
    val type: String
    val uuid: String
    val receiverOrganization: String?
    val amount: Long
    /** ISO 4217 code. */
    val currency: String
    val country: String?
    val referenceNumber: String?
    val references: BaseQrcReferences?
    val createdAt: String?
    val commission: Commission?
    val details: Details?

    interface Commission : Parcelable {
        val totalAmount: Long?
        val vatAmount: Long?
        val vatRate: Double?
        val modelId: String?
        val model: Model?

        interface Model : Parcelable {
            val fixed: Long?
            val percentage: Double?
        }
    }

    interface Details : Parcelable {
        val transactionId: String?
        val coordinates: QrcCoordinates?
    }
}

/** Keeps the service's JSON, which is what goes into a parcel. */
internal class QrcPaymentImpl(
    private val json: String,
    type: String?,
    override val uuid: String,
    override val receiverOrganization: String?,
    override val amount: Long,
    currency: String?,
    override val country: String?,
    override val referenceNumber: String?,
    override val references: BaseQrcReferences?,
    override val createdAt: String?,
    override val commission: QrcPayment.Commission?,
    override val details: QrcPayment.Details?
) : QrcPayment {
    /**
     * A missing type falls back to "PAYPAL" and a missing currency to an empty string, so both
     * properties are non-null.
     */
    override val type: String = type ?: "PAYPAL"
    override val currency: String = currency ?: ""

    override fun describeContents() = 0

    /**
     * Only json is written, so after a parcel round trip every property comes from json and not
     * from the constructor arguments.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) = dest.writeString(json)

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<QrcPayment> {
            // Expects the string written by writeToParcel; a null read throws NullPointerException
            // through !!.
            override fun createFromParcel(parcel: Parcel) = JSONObject(parcel.readString()!!).toQrcPayment()
            override fun newArray(size: Int) = arrayOfNulls<QrcPayment?>(size)
        }
    }
}
