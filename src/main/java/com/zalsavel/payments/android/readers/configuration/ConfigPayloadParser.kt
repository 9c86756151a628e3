/*
 * Turns a reader configuration JSON object into a ConfigPayload: the protocol state is mandatory,
 * while the software-update flag, PIN-bypass support, conversation context, command lists and
 * named blocks are optional and get defaults when absent. Any JSONException raised while reading
 * is rethrown as IOException, so callers handle a single exception type.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.core.network.Response
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

internal class ConfigPayloadParser : Response.Parser<ConfigPayload> {

    override fun parse(json: JSONObject): ConfigPayload {
        try {
            // An absent key and an explicit JSON null both fail here, with an IOException that the
            // catch below does not wrap.
            if (!json.has("EMV_PROTOCOL_STATE") || json.isNull("EMV_PROTOCOL_STATE")) {
                throw IOException("EMV_PROTOCOL_STATE field is missed or null")
            }
            val state = json.getString("EMV_PROTOCOL_STATE")

            var commands = mutableListOf<ParametrisedCommand>()
            var blocks = mutableMapOf<String, NamedCommand>()

            // An absent key means UpToDate; any string other than the two known values maps to
            // Unknown instead of failing.
            val readerSoftwareUpdate = when (json.optString("READER_SOFTWARE_UPDATE", null)) {
                "AVAILABLE" -> {
                    ReaderSoftwareUpdate.Available
                }
                "NECESSARY" -> {
                    ReaderSoftwareUpdate.Necessary
                }
                null -> {
                    ReaderSoftwareUpdate.UpToDate
                }
                else -> {
                    ReaderSoftwareUpdate.Unknown
                }
            }

            val pinByPassSupported = when {
                // A present value that isn't a boolean makes getBoolean throw, ending as the
                // Syntax error IOException; only an absent key gives Unknown.
                json.has("SUPPORTS_PIN_BYPASS") -> {
                    val supported: Boolean = json.getBoolean("SUPPORTS_PIN_BYPASS")
                    when (supported) {
                        true -> PinByPassSupported.Supported
                        false -> PinByPassSupported.NotSupported
                    }
                }
                else -> {
                    PinByPassSupported.Unknown
                }
            }

            // Stays null when the key is absent or JSON null.
            val environment = if (json.has("CONVERSATION_CONTEXT") && !json.isNull("CONVERSATION_CONTEXT")) {
                json.getString("CONVERSATION_CONTEXT")
            } else {
                null
            }

            // Commands from the EMV_COMMANDS array come first, in array order; a single
            // EMV_COMMAND, if also present, is appended after them.
            if (json.has("EMV_COMMANDS") && !json.isNull("EMV_COMMANDS")) {
                val jsonArray = json.getJSONArray("EMV_COMMANDS")
                (0 until jsonArray.length()).map {
                    jsonArray.getString(it)
                }.map { ParametrisedCommand.parse(it) }.toCollection(commands)
            }
            if (json.has("EMV_COMMAND") && !json.isNull("EMV_COMMAND")) {
                commands.add(ParametrisedCommand.parse(json.getString("EMV_COMMAND")))
            }

            // Each key must map to a JSON object or getJSONObject throws; the key becomes the
            // block's name in the map.
            if (json.has("NAMED_COMMAND_BLOCKS") && !json.isNull("NAMED_COMMAND_BLOCKS")) {
                json.getJSONObject("NAMED_COMMAND_BLOCKS").let { item ->
                    item.keys().asSequence()
                        .map { it to item.getJSONObject(it) }
                        .map { (key, value) -> key to NamedCommand.parse(value) }
                        .forEach { (key, value) -> blocks[key] = value }
                }
            }

            return ConfigPayload(
                commands,
                blocks,
                state,
                environment,
                readerSoftwareUpdate,
                pinByPassSupported
            )
        } catch (ex: JSONException) {
            throw IOException("Syntax error", ex)
        }
    }
}
