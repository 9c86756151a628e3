/*
 * Runs one WebSocket connection as a state machine. Each Action, whether it comes from a caller or
 * from the socket listener, is posted to the events loop and applied inside state.update. That
 * update works out the next State and then runs side effects that compare the old state with the
 * new one. The state moves from Initial to Opening to Ready. Ready briefly becomes Event while a
 * parsed incoming message is exposed. A stop, close or failure ends in Closed.
 */
package com.zalsavel.android.qrc.network

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.network.QrcSocket.Action
import com.zalsavel.android.qrc.network.QrcSocket.EventIn
import com.zalsavel.android.qrc.network.QrcSocket.State

import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONException

/**
 * factory builds the socket from a URL and this class's listener. stateFactory defaults to a
 * MutableState that starts at Initial, and it is called here with no change callback.
 */
internal class QrcSocketImpl(
    private val factory: (url: String, listener: WebSocketListener) -> WebSocket,
    private val eventsLoop: EventsLoop,
    log: Log,
    stateFactory: ((((State, State) -> Unit)?) -> MutableState<State>) = { MutableState.create(State.Initial, it) }
) : QrcSocket {
    private val logger = log["QrcSocket"]

    override val state = stateFactory(null)

    // Caller actions go onto the same events loop that the listener callbacks post to, so
    // transitions run in loop order.
    override fun action(action: Action) = eventsLoop.post {
        actionInternal(action)
    }

    private fun actionInternal(action: Action) {
        state.update { state ->
            val newState =
            when (action) {
                is Action.Start -> onStart(state, factory, action.url)
                Action.Stop -> onStop(state)
                is Action.Send -> state
                Action.Internal.OnOpened -> onOpened(state)
                Action.Internal.OnClosed -> onStop(state)
                is Action.Internal.OnMessage -> onMessage(state, action.event)
                is Action.Internal.OnMessageDone -> onMessageDone(state, action.event)
            }

            logger.d("State: $state -> $newState Action: $action")

            // Effects see both states before the new one is stored. For example, Ready followed by
            // Stop closes the old socket with code 1000.
            onEffect(state, newState, action)

            return@update newState
        }
    }

    private fun onEffect(old: State, state: State, action: Action) {
        when {
            old is State.HasSocket && state !is State.HasSocket -> {
                old.socket.close(1000, null)
            }
        }

        when {
            // A Send that arrives in Opening, Event or Closed is dropped, not queued.
            state is State.Ready && action is Action.Send -> {
                val json = action.event.toInternalEventOut().toJSONObject().toString()
                state.socket.send(json)
            }
        }
    }


    private fun onMessage(current: State, event: EventIn) =
        if (current is State.Ready) {
            State.Event(event, current.socket)
        } else {
            current
        }

    private fun onMessageDone(current: State, event: EventIn) =
        if (current is State.Event && event === current.event) {
            State.Ready(current.socket)
        } else {
            current
        }

    private fun onOpened(current: State): State {
        return if (current is State.Opening) State.Ready(current.socket) else current
    }

    private fun onStart(current: State, factory: (url: String, WebSocketListener) -> WebSocket, url: String): State {
        return if (current is State.Initial) {
            val socket = factory(url, SocketListener())
            State.Opening(socket)
        } else {
            current
        }
    }

    // Stop ignores the current state, so even Initial goes straight to Closed. Because onStart
    // only acts on Initial, a Closed instance cannot be started again.
    private fun onStop(current: State): State {
        return State.Closed
    }

    private inner class SocketListener : WebSocketListener() {
        override fun onOpen(webSocket: WebSocket, response: Response) = eventsLoop.post {
            super.onOpen(webSocket, response)
            actionInternal(Action.Internal.OnOpened)
        }

        override fun onMessage(webSocket: WebSocket, text: String) = eventsLoop.post {
            super.onMessage(webSocket, text)
            logger.d("Socket App -> Backup $text")
            // A parse failure gives null, which skips both the ping reply and dispatch.
            val event = try {
                text.toEventIn()
            } catch (e: JSONException) {
                logger.d("Dropping unparsable message: $e")
                null
            }
            // Keep-alive pings are answered right away and never reach the state
            if (event == SocketEventIn.Ping) {
                webSocket.send(SocketEventOut.Pong.toJSONObject().toString())
                return@post
            }
            // Both actions run in this one posted task, so the state goes Ready to Event(e) and
            // back to Ready between them.
            event?.toPublicEventIn()?.let { inEvent ->
                actionInternal(Action.Internal.OnMessage(inEvent))
                actionInternal(Action.Internal.OnMessageDone(inEvent))
            }
        }

        override fun onClosed(webSocket: WebSocket, code: Int, reason: String) = eventsLoop.post {
            super.onClosed(webSocket, code, reason)
            actionInternal(Action.Internal.OnClosed)
        }

        /**
         * A failure is handled like a normal close, so the state becomes Closed.
         */
        override fun onFailure(webSocket: WebSocket, t: Throwable, response: Response?) = eventsLoop.post {
            super.onFailure(webSocket, t, response)
            actionInternal(Action.Internal.OnClosed)
        }
    }
}
