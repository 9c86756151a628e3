package com.zalsavel.payments.android.payment

import android.os.Parcelable
import org.json.JSONObject

/**
 * The app's own reference of a payment: an optional tracking id (sent as apiReference) and
 * key-value pairs that travel with the payment and come back in its result.
 */
interface TransactionReference : Parcelable {
    val id: String?

    fun get(key: String): String?

    fun packToObject(obj: JSONObject)

    fun prepareMagnesClientId(magnesClientId: String): TransactionReference

    fun prepareInternal(payload: TransactionApprovedPayload): TransactionReference

    class Builder(private val id: String?) {
        private val data = LinkedHashMap<String, String>()

        fun put(key: String, value: String): Builder = apply { data[key] = value }

        fun build(): TransactionReference = TransactionReferenceImpl(id, data.toMap())
    }
}
