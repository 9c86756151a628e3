/*
 * Declares the contract of a QR-code session socket: callers drive it with Action values through
 * action() and watch State through state, where incoming messages appear as EventIn inside
 * State.Event. Two factories build QrcSocketImpl, one from an OkHttpClient and one from injected
 * state and socket factories. Extension functions translate public EventOut and EventIn to and
 * from the wire-level SocketEventOut and SocketEventIn, and drop wire pings on the way in.
 */
package com.zalsavel.android.qrc.network

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import java.util.UUID
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocket
import okhttp3.WebSocketListener

interface QrcSocket {

  /**
   * Each subtype passes a fixed label to toString, so logs show the label; Start and Send print
   * only their kind, not the URL or event.
   */
  sealed class Action(private val name: String) {
    override fun toString(): String = name

    /**
     * Internal actions get an "Internal." prefix, so OnOpened prints as Internal.OnOpened and
     * OnMessage embeds its event, e.g. Internal.OnMessage(Scanned).
     */
    sealed class Internal(name: String) : Action("Internal.$name") {
      object OnOpened : Internal("OnOpened")
      object OnClosed : Internal("OnClosed")
      class OnMessage(val event: EventIn) : Internal("OnMessage($event)")

      class OnMessageDone(val event: EventIn) : Internal("OnMessageDone($event)")
    }

    class Start(val url: String) : Action("Start")
    object Stop : Action("Stop")
    class Send(val event: EventOut) : Action("Send")
  }

  sealed class EventIn(private val name: String) {
    override fun toString(): String = name

    class Subscribed(val qrcSessionUuid: String) : EventIn("Subscribed")
    object Scanned : EventIn("Scanned")
    object Processed : EventIn("Processed")
    class Completed(val ack: String) : EventIn("Completed")
    class Error(val type: ErrorType, val message: String? = null) : EventIn("Error $type")
  }

  sealed class ErrorType(private val name: String) {
    override fun toString(): String = name

    class Unknown(code: Int) : ErrorType("Unknown($code)")

    object CaptureIssue : ErrorType("CaptureIssue")
    object IllegalState : ErrorType("IllegalState")
    object FailedToHandle : ErrorType("FailedToHandle")
    object Timeout : ErrorType("Timeout")
    object Cancelled : ErrorType("Cancelled")
    object Failed : ErrorType("Failed")
  }

  sealed class EventOut(private val name: String) {
    override fun toString(): String = name

    class Subscribe(val qrcSessionUuid: String) : EventOut("Subscribe")
  }

  sealed class State(private val name: String) {

    /**
     * Opening, Ready and Event implement this, so one type check reaches the live WebSocket;
     * Initial and Closed hold none.
     */
    sealed interface HasSocket {
      val socket: WebSocket
    }

    object Initial : State("Initial")
    class Opening(override val socket: WebSocket) : State("Opening"), HasSocket
    class Ready(override val socket: WebSocket) : State("Ready"), HasSocket
    class Event(val event: EventIn, override val socket: WebSocket) : State("Event"), HasSocket
    object Closed : State("Closed")

    override fun toString(): String = name
  }

  val state: com.zalsavel.android.commons.state.State<State>

  fun action(action: Action)

  companion object
}

/**
 * Each call of the socket factory derives a new client from okHttpClient via newBuilder, which
 * keeps its configuration and adds a TraceInterceptor built from id, then opens a WebSocket to url
 * with the given listener.
 */
fun QrcSocket.Companion.create(id: UUID, okHttpClient: OkHttpClient, eventsLoop: EventsLoop, log: Log): QrcSocket =
    QrcSocketImpl(
        factory = { url: String, listener: WebSocketListener ->
            val request = Request.Builder().url(url).build()
            okHttpClient
                .newBuilder()
                .addInterceptor(TraceInterceptor(id))
                .build()
                .newWebSocket(request, listener)
        },
        eventsLoop = eventsLoop,
        log = log
    )

/**
 * The when is exhaustive over the sealed EventOut, so a new subtype fails to compile here until it
 * is mapped.
 */
internal fun QrcSocket.EventOut.toInternalEventOut(): SocketEventOut.Subscribe =
    when (val event = this) {
        is QrcSocket.EventOut.Subscribe -> SocketEventOut.Subscribe(event.qrcSessionUuid)
    }

/**
 * Returns null for Ping, so wire pings have no public counterpart; every other wire event maps
 * one-to-one, with errors passed on by type.
 */
internal fun SocketEventIn.toPublicEventIn(): QrcSocket.EventIn? =
    when (this) {
        is SocketEventIn.Subscribed -> QrcSocket.EventIn.Subscribed(qrcSessionUuid = qrcSessionUuid)
        is SocketEventIn.Scanned -> QrcSocket.EventIn.Scanned
        is SocketEventIn.Processed -> QrcSocket.EventIn.Processed
        is SocketEventIn.Completed -> QrcSocket.EventIn.Completed(ack = ack)
        is SocketEventIn.Error -> QrcSocket.EventIn.Error(type = type)
        is SocketEventIn.Ping -> null
    }

/**
 * stateFactory gets an optional callback taking the previous and new State and returns a
 * MutableState; both factories go straight to QrcSocketImpl.
 */
internal fun QrcSocket.Companion.create(
        stateFactory: (((QrcSocket.State, QrcSocket.State) -> Unit)?) -> MutableState<QrcSocket.State>,
        factory: (url: String, listener: WebSocketListener) -> WebSocket,
        eventsLoop: EventsLoop,
        log: Log
): QrcSocket {
    return QrcSocketImpl(
            stateFactory = stateFactory,
            factory = factory,
            eventsLoop = eventsLoop,
            log = log
    )
}
