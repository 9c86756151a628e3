/*
 * Converts between JSON objects and the gRPC check-service messages: request builders read their
 * fields from a JSONObject, and each response type is flattened into a JSONObject. Byte fields
 * travel as Base64 text in both directions, and the response status number is remapped into an
 * errorCode.
 */
package com.brarilio.transport.controllers.grpc

import android.util.Base64

import com.google.protobuf.ByteString
import com.brarilio.transport.future.controlling.maybeInt
import com.brarilio.transport.future.controlling.maybeLong
import com.dornedor.rro.ws.chk.Check
import com.dornedor.rro.ws.chk.CheckRequest
import com.dornedor.rro.ws.chk.CheckResponse
import com.dornedor.rro.ws.chk.RroInfoResponse
import com.dornedor.rro.ws.chk.StatusResponse

import org.json.simple.JSONObject

private fun ByteString.toStringBase64(): String {
    return Base64.encodeToString(toByteArray(), Base64.DEFAULT)  // Base64.DEFAULT = 0
}

private fun String.toByteStringBase64(): ByteString {
    return ByteString.copyFrom(Base64.decode(this, Base64.DEFAULT))  // Base64.DEFAULT = 0
}

/**
 * Swaps status numbers 0 and 1 and passes every other number through unchanged: status 0 gives
 * errorCode 1, status 1 gives 0, and status 5 stays 5.
 */
private fun CheckResponse.errorCode(): Int {
    return when (status.number) {
        0 -> /* errorCode view on poster side  = */ 1
        1 -> /* errorCode view on poster side  = */ 0
        else -> status.number
    }
}

/**
 * Both signatures are Base64-encoded with DEFAULT flags, so long values come out with line breaks
 * in them.
 */
fun CheckResponse.getJson() = JSONObject(mapOf(
        "id"            to this.id,
        "idSign"        to this.idSign.toStringBase64(),
        "dataSign"      to this.dataSign.toStringBase64(),
        "errorText"     to this.errorMessage,
        "errorCode"     to this.errorCode()
))

fun StatusResponse.getJson() = JSONObject(mapOf(
        "lastSigner"    to this.lastSigner,
        "statusValue"   to this.statusValue,
        "online"        to this.online,
        "openShift"     to this.openShift
))

fun RroInfoResponse.getJson() = JSONObject(mapOf(
        "lastSigner"        to this.lastSigner,
        "name"              to this.name,
        "nameTo"            to this.nameTo,
        "addr"              to this.addr,
        "pn"                to this.pn,
        "tins"              to this.tins,
        "namePay"           to this.namePay,
        "statusValue"        to this.statusValue,
        "offlineAllowed"    to this.offlineAllowed
))

/**
 * rroFn, dateTime, localNumber, checkType and checkSign are required. A missing key, or a value
 * that maybeLong or maybeInt returns null for, throws NullPointerException through the !! operator
 * before build is reached.
 */
fun Check.Builder.buildFromJSON(json: JSONObject): Check {
    this.setRroFn       (json["rroFn"]      !!.toString())
    this.setDateTime    (json["dateTime"]   .maybeLong()!!)
    this.setLocalNumber (json["localNumber"].maybeInt()!!)
    this.setCheckType   (Check.Type.forNumber(json["checkType"].maybeInt()!!))
    this.setCheckSign   (json["checkSign"]  !!.toString().toByteStringBase64())
    // The optional ids are set only when the key is present with a non-null value. Otherwise the
    // message keeps its default.
    json["idOffline"]?.let { value -> value.toString()?.let { this.setIdOffline(it) } }
    json["idCancel"]?.let { value -> value.toString()?.let { this.setIdCancel(it) } }
    return this.build()
}

/**
 * Only rroFnSign is read. It must be Base64 text, and a missing key throws.
 */
fun CheckRequest.Builder.buildFromJSON(json: JSONObject): CheckRequest {
    this.setRroFnSign(json["rroFnSign"]!!.toString().toByteStringBase64())
    return this.build()
}
