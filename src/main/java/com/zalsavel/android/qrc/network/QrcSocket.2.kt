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
    sealed class Action {
        /**
         * Start the connection to server
         *
         * @property url The socket url to connect to
         */
        data class Start(val url: String) : Action()

        /**
         * Stop the socket connection. If connecting or connected, this will close the socket.
         */
        object Stop : Action()

        /**
         * Publish an event to the server. If not open, the event is ignored
         */
        data class Send(val event: EventOut) : Action()

        /**
         * Internal actions only called internally
         */
        internal sealed class Internal : Action() {
            /**
             * @property event
             */
            data class OnMessage(val event: EventIn) : Internal()

            /**
             * Message with [OnMessage.event] is done and should free up [OnMessage]'s memory
             */
            data class OnMessageDone(val event: EventIn) : Internal()

            object OnOpened : Internal()

            object OnClosed : Internal()
        }
    }

    /**
     * Transitions: Initial to Opening on Start, Opening to Ready on open, Ready to Event and back
     * for each message, and any state to Closed on stop, close or failure. Closed is final.
     */
    sealed class State {
        object Initial : State()

        class Opening(override val socket: WebSocket) : State(), HasSocket

        class Ready(override val socket: WebSocket) : State(), HasSocket

        /**
         * Holds a received event only until its OnMessageDone arrives.
         */
        class Event(val event: EventIn, override val socket: WebSocket) : State(), HasSocket

        object Closed : State()

        /**
         * Marks the states that own a socket; leaving them closes it with code 1000.
         */
        interface HasSocket {
            val socket: WebSocket
        }
    }

    sealed class EventIn {
        data class Subscribed(val qrcSessionUuid: UUID) : EventIn()
        object Scanned : EventIn()
        object Processed : EventIn()
        data class Completed(val ack: Boolean) : EventIn()
        data class Error(val type: SocketEventIn.Error.Type, val message: String? = null) : EventIn()
    }

    sealed class EventOut {
        data class Subscribe(val qrcSessionUuid: UUID) : EventOut()
    }

    val state: MutableState<State>

    /**
     * Publishes an [Action] that will update
     * the state.
     */
    fun action(action: Action)

    companion object
}

/**
 * Each socket gets a derived client that adds a trace interceptor for this id; the client passed
 * in is left unchanged.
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
 * Exhaustive over EventOut, so a new outgoing event type will not compile until it is mapped here.
 */
internal fun QrcSocket.EventOut.toInternalEventOut(): SocketEventOut.Subscribe =
    when (val event = this) {
        is QrcSocket.EventOut.Subscribe -> SocketEventOut.Subscribe(event.qrcSessionUuid)
    }

/**
 * Ping returns null because the listener answers it directly. An Error keeps only its type, not
 * its message.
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
 * Unlike the public create, this lets the state and socket factories be injected.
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
