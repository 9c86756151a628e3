// Stand-in for the ZalsaVel reader software update service (datecs/readersoftware/update), which can't
// be had: from the versions a reader reports (its device info answer) it issues the update that brings
// it to the software and firmware the backend holds as the latest, and takes the reader's report once
// the update ran. BackendStandIn hands it the path.
package com.zalsavel.standin

import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_DEVICE_INFO
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import fi.iki.elonen.NanoHTTPD
import fi.iki.elonen.NanoHTTPD.Response
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import org.json.JSONArray
import org.json.JSONObject

class ReaderUpdateStandIn {

    /** The latest software (device info tag C1) and firmware (tag C9) versions, four bytes each. */
    val latestSoftware = byteArrayOf(1, 2, 0, 0)

    val latestFirmware = byteArrayOf(3, 0, 0, 0)

    /** The conversation contexts of the updates issued. */
    private val issued = ConcurrentHashMap.newKeySet<String>()

    fun serve(request: JSONObject): Response {
        if (issued.remove(request.optString("context"))) {
            return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json", JSONObject().put("status", 200).toString())
        }
        val commands = updates(request.optJSONArray("responses") ?: JSONArray())
        val payload = if (commands.isNullOrEmpty()) {
            JSONObject().put("EMV_PROTOCOL_STATE", "COMMUNICATION_FINISHED")
        } else {
            val context = UUID.randomUUID().toString()
            issued += context
            JSONObject().put("EMV_PROTOCOL_STATE", "ISSUE_READER_COMMAND").put("CONVERSATION_CONTEXT", context)
                .put("EMV_COMMANDS", JSONArray(commands))
        }
        return NanoHTTPD.newFixedLengthResponse(Response.Status.OK, "application/json",
            JSONObject().put("status", 200).put("payload", payload).toString())
    }

    /**
     * The update for the reader whose device info answer is among [responses]: one command per part
     * that is behind, 0901 with the software to install, 0904 with the firmware; null when no answer
     * holds the versions. The reader configuration (PaymentsStandIn) asks for an update from it too.
     */
    fun updates(responses: JSONArray): List<String>? {
        val frames = (0 until responses.length()).map { CroneCommand.wrap(hex(responses.getString(it))) }
        val tags = frames.filter { it.command == COMMAND_DEVICE_INFO }.flatMap { frame ->
            val reader = frame.tlvReader()
            generateSequence { reader.next() }.map { it.fullTag to it.toList().toByteArray() }.toList()
        }.toMap()
        val software = tags[0xC1L] ?: return null
        val firmware = tags[0xC9L] ?: return null
        return listOfNotNull(
            command(0x0901, latestSoftware).takeIf { older(software, latestSoftware) },
            command(0x0904, latestFirmware).takeIf { older(firmware, latestFirmware) }
        )
    }

    private fun older(version: ByteArray, latest: ByteArray): Boolean {
        val difference = version.zip(latest).map { (a, b) -> (a.toInt() and 0xff) - (b.toInt() and 0xff) }.firstOrNull { it != 0 }
        return difference != null && difference < 0
    }

    /** A reader command as hex: the command id, sequence 0, the data's length and the data. */
    private fun command(id: Int, data: ByteArray) = "%04X00%04X".format(id, data.size) + data.joinToString("") { "%02X".format(it) }

    private fun hex(text: String) = ByteArray(text.length / 2) { text.substring(it * 2, it * 2 + 2).toInt(16).toByte() }
}
