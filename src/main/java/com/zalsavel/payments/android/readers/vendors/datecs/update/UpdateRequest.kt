/*
 * Builds the body of one request in the update conversation and parses the backend's reply.
 * UpdateRequest sets its fields one call at a time through the base request's set, and it can only
 * be obtained through create. UpdatePayloadParser reads the reply into an UpdatePayload and
 * reports any malformed reply as an IOException.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.payment.network.BackendRequest
import com.zalsavel.payments.android.payment.network.toHexArray
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.network.Response
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/**
 * One step of the reader software update conversation (datecs/readersoftware/update).
 */
class UpdateRequest private constructor(appInfo: AppInfo, platformInfo: PlatformInfo, location: LocationData?) :
    BackendRequest<UpdateRequest>(appInfo, platformInfo, location) {

    fun context(context: String) = set("context", context)
    /**
     * Each response is hex-encoded, giving one array entry per reader answer.
     */
    fun responses(responses: List<ByteArray>) = set("responses", responses.toHexArray())
    fun protocolState(state: String) = set("protocolState", state)
    fun serial(serial: String) = set("serial", serial)

    /**
     * Builds the body but shows only protocolState, so logged requests leave out the responses and
     * serial.
     */
    override fun toString(): String = "UpdateRequest(${build().optString("protocolState")})"

    companion object {
        fun create(appInfo: AppInfo, platformInfo: PlatformInfo, location: LocationData?) =
            UpdateRequest(appInfo, platformInfo, location)
    }
}

/**
 * state is the protocol state, commands are for the reader to run, and context is null when
 * absent.
 */
class UpdatePayload(val state: String, val commands: List<ParametrisedCommand>, val context: String?)

/**
 * Reads the update conversation's payload, with the keys of the configuration payload.
 */
internal class UpdatePayloadParser : Response.Parser<UpdatePayload> {
    /**
     * JSONException is rethrown as IOException, so callers deal with a single failure type.
     */
    override fun parse(json: JSONObject): UpdatePayload = try {
        // A missing or JSON-null state rejects the whole payload.
        if (!json.has("EMV_PROTOCOL_STATE") || json.isNull("EMV_PROTOCOL_STATE")) {
            throw IOException("EMV_PROTOCOL_STATE field is missed or null")
        }
        // A missing EMV_COMMANDS array gives no commands rather than an error.
        val commands = json.optJSONArray("EMV_COMMANDS")?.let { array ->
            (0 until array.length()).map { ParametrisedCommand.parse(array.getString(it)) }
        } ?: emptyList()
        // A JSON null is treated like a missing key, giving a null context.
        val context = if (json.has("CONVERSATION_CONTEXT") && !json.isNull("CONVERSATION_CONTEXT")) {
            json.getString("CONVERSATION_CONTEXT")
        } else null
        UpdatePayload(json.getString("EMV_PROTOCOL_STATE"), commands, context)
    } catch (e: JSONException) {
        throw IOException("Syntax error", e)
    }
}
