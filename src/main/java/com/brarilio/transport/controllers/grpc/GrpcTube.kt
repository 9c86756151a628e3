/*
 * Handles a JSON "sendGrpcRequest" action by calling a blocking gRPC check-service stub and
 * returning either the JSON answer or an error through the transport. runWithAction parses the
 * destination, gets a cached channel for the address and port, and passes the request type to
 * actBy. actBy chooses the remote call, builds its request from the same JSON and converts the
 * response back to JSON with the extension functions. Channels are kept in a shared map and reused
 * across calls.
 */
package com.brarilio.transport.controllers.grpc

import android.content.Context

import com.brarilio.helpers.HostSettings
import com.brarilio.transport.Transport
import com.brarilio.transport.future.controlling.maybeInt
import com.brarilio.transport.future.sendError
import com.brarilio.ui.MainActivity
import com.dornedor.rro.ws.chk.Check
import com.dornedor.rro.ws.chk.CheckRequest
import com.dornedor.rro.ws.chk.ChkIncomeServiceGrpc

import io.grpc.ManagedChannel
import io.grpc.android.AndroidChannelBuilder

import java.util.LinkedHashMap

import org.json.simple.JSONObject

object GrpcTube {

     data class RequestDestination(val address: String, val port: Int, val type: String)

    /**
     * Built once and reused for every ping: a SERVICECHK check with localNumber Int.MAX_VALUE,
     * independent of the incoming JSON.
     */
    private val CHECK_FOR_PING = Check.newBuilder()
            .setCheckType(Check.Type.SERVICECHK)
            .setLocalNumber(Int.MAX_VALUE)
            .build()

    /**
     * Keyed by "address:port" only, so requests to the same endpoint with different request types
     * share one channel.
     */
    private val sharedChannels = LinkedHashMap<String, ManagedChannel>()

    /**
     * Synchronized because LinkedHashMap is not thread-safe and two concurrent callers could
     * otherwise build two channels for one key. The channel keeps the application context from
     * its first request.
     */
    @Synchronized private fun channelFor(destination: RequestDestination, context: Context): ManagedChannel {
        val (address, port, _) = destination
        return sharedChannels.getOrPut("$address:$port") {
            AndroidChannelBuilder
                    .forAddress(address, port)
                    .context(context.applicationContext)
                    .apply { if (HostSettings.grpcPlaintext()) usePlaintext() else useTransportSecurity() }
                    .build()
        }
    }

    /**
     * Returns null if any of the three keys is missing or if maybeInt gives no port. The address
     * and requestType take any value through toString.
     */
    private fun parseRequestDestination(data: JSONObject): RequestDestination? {
        val address = data["address"]?.toString()
        val port = data["port"]?.maybeInt()
        val requestType = data["requestType"]?.toString()
        return if (address != null && port != null && requestType != null)
                   RequestDestination(address, port, requestType)
               else
                   null
    }

    /**
     * An unknown type throws IllegalArgumentException, which runWithAction reports as error 44. A
     * ping ignores the data entirely.
     */
    private fun actBy(stub: ChkIncomeServiceGrpc.ChkIncomeServiceBlockingStub, type: String, data: JSONObject): JSONObject = when(type) {
        "ping"          -> stub.ping(GrpcTube.CHECK_FOR_PING).getJson()
        "sendChk"       -> stub.sendChk(Check.newBuilder().buildFromJSON(data)).getJson()
        "sendChkV2"     -> stub.sendChkV2(Check.newBuilder().buildFromJSON(data)).getJson()
        "infoRro"       -> stub.infoRro(CheckRequest.newBuilder().buildFromJSON(data)).getJson()
        "statusRro"     -> stub.statusRro(CheckRequest.newBuilder().buildFromJSON(data)).getJson()
        "lastChk"       -> stub.lastChk(CheckRequest.newBuilder().buildFromJSON(data)).getJson()

        else -> throw IllegalArgumentException("Request type '$type' is unsupported")
    }

    const val ACTION_SEND_GRPC_REQUEST = "sendGrpcRequest"

    fun runWithAction(transport: Transport, data: JSONObject?, activity: MainActivity) {
        // Null data returns silently, and neither an answer nor an error is sent.
        data ?: return

        // Missing destination fields are reported with code 1 before any channel is opened.
        val requestData = parseRequestDestination(data) ?:
                          return transport.sendError(1, "Not enough parameters")

        // A new stub is made on every call while the channel is reused. The activity matters only
        // when a channel for this endpoint does not exist yet.
        val stub = ChkIncomeServiceGrpc.newBlockingStub(channelFor(requestData, activity))
        // The blocking stub waits for the server on the calling thread. runCatching catches
        // failures from building the request out of JSON, RPC errors and unsupported types alike.
        val runResult = kotlin.runCatching {
            actBy(stub, requestData.type, data)
        }
        // The early return keeps a failed request from also sending an answer. If the exception
        // has no message, its toString is used.
        runResult.exceptionOrNull()?.let { exception ->
            return transport.sendError(44, exception.message ?: exception.toString())
        }

        // This cannot throw, because the failure case has already returned above.
        val result = runResult.getOrThrow()
        transport.answer(result, false)
    }
}
