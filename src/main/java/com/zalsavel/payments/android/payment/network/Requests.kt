/*
 * Builds the JSON bodies sent to the payment backend. BackendRequest writes the sender fields when
 * it is constructed. Each subclass adds fluent setters that write into that one shared JSONObject
 * and return the subclass itself, so calls chain in any order before build(). TransactionRequest
 * carries one step of the card conversation, SignatureRequest carries the signature strokes and
 * RefundRequest carries the amount and payment id. Reader byte data is hex-encoded through
 * toHexArray first.
 */
package com.zalsavel.payments.android.payment.network

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.payment.CardType
import com.zalsavel.payments.android.payment.Signature
import com.zalsavel.payments.android.payment.TransactionReference
import org.json.JSONArray
import org.json.JSONObject
import java.util.Currency
import java.util.UUID

/**
 * Common part of every request to the payment backend: who sends it (app, device) and where the
 * device was last known to be. Binary reader data travels hex-encoded.
 */
abstract class BackendRequest<B : BackendRequest<B>>(appInfo: AppInfo, platformInfo: PlatformInfo, location: LocationData?) {
    /**
     * Filled once at construction; every setter and reference() write into this same object, so
     * setting an existing key again overwrites the earlier value.
     */
    protected val json = JSONObject().apply {
        put("appId", appInfo.appId)
        put("appVersion", appInfo.appVersion)
        put("sdkVersion", appInfo.sdkVersion)
        put("deviceId", appInfo.deviceId)
        put("osVersion", platformInfo.versionCode)
        putOpt("deviceModel", platformInfo.deviceModelBrand)
        // The location object is left out when no location is known, and deviceModel is left out
        // when the brand is null, because putOpt ignores null values.
        location?.let {
            put("location", JSONObject().put("latitude", it.latitude).put("longitude", it.longitude).put("accuracy", it.accuracy))
        }
    }

    /**
     * The cast to B holds only because each subclass passes itself as B, as TransactionRequest
     * does. A null value leaves the key unset rather than writing JSON null.
     */
    @Suppress("UNCHECKED_CAST")
    protected fun set(key: String, value: Any?): B = apply { json.putOpt(key, value) } as B

    /**
     * The reference packs its own fields straight into the request body.
     */
    fun reference(reference: TransactionReference): B = apply { reference.packToObject(json) } as B

    /**
     * Returns the live object, not a copy, so setters called after build() still change what was
     * returned.
     */
    fun build(): JSONObject = json
}

internal fun List<ByteArray>.toHexArray(): JSONArray = JSONArray(map { it.toHex() })

/**
 * Each byte becomes two uppercase hex digits, with negative bytes in their unsigned form; for
 * example, [0x0A, -1] gives "0AFF".
 */
internal fun ByteArray.toHex(): String = joinToString("") { String.format("%02X", it) }

/** One step of the card payment conversation (datecs/chip|contactless|swipe). */
class TransactionRequest private constructor(appInfo: AppInfo, platformInfo: PlatformInfo, location: LocationData?) :
    BackendRequest<TransactionRequest>(appInfo, platformInfo, location) {

    fun amount(amount: Long) = set("amount", amount)
    fun currency(currency: Currency) = set("currency", currency.currencyCode)
    fun identifier(identifier: String) = set("identifier", identifier)
    fun localId(id: UUID) = set("localId", id.toString())
    fun context(context: String) = set("context", context)
    fun responses(responses: List<ByteArray>) = set("responses", responses.toHexArray())
    fun descriptors(descriptors: List<ByteArray>) = set("descriptors", descriptors.toHexArray())
    fun protocolState(state: String) = set("protocolState", state)
    fun gratuityAmount(amount: Long) = set("gratuityAmount", amount)
    /**
     * Nested as {count, accountType}, with the card type's enum name uppercased.
     */
    fun installments(count: Int, cardType: CardType) = set("installments", JSONObject().put("count", count).put("accountType", cardType.name.uppercase()))

    /**
     * Shows only the protocol state, which is empty when none was set; all other fields are left
     * out.
     */
    override fun toString(): String = "TransactionRequest(${json.optString("protocolState")})"

    companion object {
        fun create(appInfo: AppInfo, platformInfo: PlatformInfo, location: LocationData?) = TransactionRequest(appInfo, platformInfo, location)
    }
}

/** Upload of the card holder's signature (datecs/signature). */
class SignatureRequest private constructor(appInfo: AppInfo, platformInfo: PlatformInfo, location: LocationData?) :
    BackendRequest<SignatureRequest>(appInfo, platformInfo, location) {

    fun localId(id: UUID) = set("localId", id.toString())
    fun identifier(identifier: String) = set("identifier", identifier)
    fun protocolState(state: String) = set("protocolState", state)
    /**
     * Each stroke becomes an array of [x, y, t] triples, so the body holds an array of strokes,
     * each an array of points.
     */
    fun signature(signature: Signature) = set("signature", JSONArray(signature.strokes.map { stroke ->
        JSONArray(stroke.map { (x, y, t) -> JSONArray().put(x).put(y).put(t) })
    }))

    override fun toString(): String = "SignatureRequest"

    companion object {
        fun create(appInfo: AppInfo, platformInfo: PlatformInfo, location: LocationData?) = SignatureRequest(appInfo, platformInfo, location)
    }
}

/** Refund of a card payment ("refund"). */
class RefundRequest private constructor(appInfo: AppInfo, platformInfo: PlatformInfo, location: LocationData?) :
    BackendRequest<RefundRequest>(appInfo, platformInfo, location) {

    fun amount(amount: Long) = set("amount", amount)
    fun cardPaymentUuid(uuid: String) = set("cardPaymentUuid", uuid)

    override fun toString(): String = "RefundRequest(${json.optString("cardPaymentUuid")})"

    companion object {
        fun create(appInfo: AppInfo, platformInfo: PlatformInfo, location: LocationData?) = RefundRequest(appInfo, platformInfo, location)
    }
}
