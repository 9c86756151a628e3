/*
 * Drives a pinpad connection as a state machine. Public commands and internal events become Action
 * values, reduce computes the next State, and mutate performs each transition's side effect:
 * starting the worker thread, writing to the socket, scheduling timeouts or closing the socket.
 * Most actions are posted to the events loop. The worker thread started on Connecting opens the
 * pinpad and feeds Connected, each Response it reads and the final Disconnected directly through
 * action. A request therefore moves Ready -> Sent -> Received, Timeout or NotSent -> Ready over
 * several loop steps, with replies matched by sequence and stale actions rejected by identity
 * checks.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.fixReaderResponse
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * Takes the events loop that runs posted actions and timeouts, which defaults to the shared
 * transport loop, and a manager that opens the pinpad socket.
 */
internal class ReaderTouchV1TransportImpl(
    private val loop: EventsLoop = EventsLoop.transport,
    private val manager: PinpadManagerWrapper
) : ReaderTouchV1Transport {

    private val logger = Log.datecsReaderTouchV1Transport

    /**
     * Starts Disconnected; mutate is registered with the MutableState as the callback that
     * receives the old and new state.
     */
    private val _state = MutableState.create<ReaderTouchV1Transport.State>(
        ReaderTouchV1Transport.State.Disconnected,
        ::mutate
    )

    /**
     * Runs reduce inside the state update and logs each old -> new pair. It is reached both from
     * the loop, through post, and directly from the worker thread. The Boolean from update is what
     * doReadData uses to keep or close a freshly opened socket.
     */
    private fun action(action: Action): Boolean = _state.update { old ->
        reduce(old, action).also { new ->
            logger.d("State: $old -> $new Action: $action")
        }
    }

    private fun doReadData() {

        logger.d("Starting reader thread")

        // Blocks the worker thread for up to 30 seconds; a null result means no pinpad was opened,
        // and the thread goes straight to reporting Disconnected.
        val reader = manager.openPinpad(30L, TimeUnit.SECONDS)

        if (reader != null) {
            // Connected only moves Connecting to Ready, so a Disconnect that arrives while the
            // pinpad is opening leaves the new socket unstored. When update returns false, this
            // socket is closed and never read.
            if(action(Action.Connected(reader))) {
                try {
                    // generateSequence stops at the first null from CroneCommand.read, so reading
                    // ends on a null read or an IOException. Each response is normalised by
                    // fixReaderResponse and reduced synchronously on this thread, not posted.
                    generateSequence { CroneCommand.read(reader) }
                        .map(CroneCommand::fixReaderResponse)
                        .map(Action::Response)
                        .forEach(::action)
                } catch (e: IOException) {
                    logger.e("Error reading data", e)
                }
            } else {
                try {
                    reader.close()
                } catch (ignore: IOException) {
                    // Nothing to do if closing fails
                }
            }
        } else {
            logger.d("Could not open pinpad")
        }

        // Reached after a failed open, a rejected socket or the end of the read loop. Disconnected
        // is accepted from any state, and mutate then closes the socket held by the previous
        // state, if it had one.
        action(Action.Disconnected)

        logger.d("Reader thread stopped")
    }

    /**
     * Branches are tried in order, so the leaked-connection check at the end only applies to
     * target states not handled above. Follow-up actions are posted rather than applied inline, so
     * they are reduced after the current update returns.
     */
    private fun mutate(old: ReaderTouchV1Transport.State, state: ReaderTouchV1Transport.State) {
        when {
            state is ReaderTouchV1Transport.State.Connecting -> when {
                // Entering Connecting again from Connecting would start a second worker thread, so
                // it is treated as an assertion failure.
                old is ReaderTouchV1Transport.State.Connecting -> throw AssertionError("The state transition is not allowed")
                else -> MonitoredThreads.thread("touchV1-${hashCode()}-worker") {
                    doReadData()
                }.start()
            }

            // Covers both Disconnect, which enters Disconnecting, and the worker's final
            // Disconnected. A close failure is only logged, so the transition still stands.
            state is ReaderTouchV1Transport.State.Disconnecting || state is ReaderTouchV1Transport.State.Disconnected -> when (old) {
                is TouchTransportStateWithConnection -> old.socket.let { socket ->
                    try {
                        socket.close()
                    } catch (e: IOException) {
                        logger.e("Can't close connection", e)
                    }
                }
                else -> {
                    // NOOP
                }
            }

            // Written from Ready, or from Received when a request drops its event; not again through ListenFor.
            state is ReaderTouchV1Transport.State.Sent -> when {
                // The timeout scheduled on the first write stays in force for the whole wait,
                // including the periods spent in Received while events are handled.
                old is ReaderTouchV1Transport.State.Ready || old is ReaderTouchV1Transport.State.Received && old.command == null -> {
                    logger.d("App -> Reader ${state.command}")
                    try {
                        // The command is written before the timeout is scheduled, so a failed
                        // write posts RequestFail without leaving a pending timer behind.
                        state.command.write(state.socket)

                        when {
                            // The 3-second timer uses a fixed key, the same one cancelled when the
                            // matching reply arrives. A request with no reply goes straight back
                            // through Ready(command). If the timer fires after the state has moved
                            // on, its Timeout finds no Sent holding that exact command and is
                            // ignored.
                            state.waitForResponse -> loop.schedule("TouchReaderV1TransportConnectionTimeout", 3L, TimeUnit.SECONDS) {
                                post(Action.Timeout(state.command))
                            }

                            else -> post(Action.Ready(state.command))
                        }
                    } catch (e: IOException) {
                        logger.e("Error sending data", e)
                        // RequestFail turns Sent into NotSent, whose branch below then posts
                        // Ready(null) to return to Ready.
                        post(Action.RequestFail)
                    }
                }
                else -> {
                    // NOOP
                }
            }

            // With a null command the response is an event, or a reply nothing waits for, and it
            // is released to Ready at once. With a command, a matching sequence means the awaited
            // reply is in. Otherwise an event arrived mid-request, and ListenFor returns the state
            // to Sent without rewriting.
            state is ReaderTouchV1Transport.State.Received -> when (val expected = state.command) {
                null -> post(Action.Ready(state.response))
                else -> when {
                    // Example: a command with sequence 5 is waiting and an event with sequence 2
                    // gives Received(5, event); 5 != 2, so ListenFor restores Sent(5). A later
                    // reply with sequence 5 matches here, cancels the timer and posts
                    // Ready(reply).
                    expected.sequence == state.response.sequence -> {
                        loop.cancel("TouchReaderV1TransportConnectionTimeout")
                        post(Action.Ready(state.response))
                    }
                    else -> post(Action.ListenFor(expected, state.response))
                }
            }

            // A request that timed out or failed to send returns to Ready; Ready(null) is accepted
            // for these states without an identity check.
            state is ReaderTouchV1Transport.State.Timeout || state is ReaderTouchV1Transport.State.NotSent -> post(Action.Ready(null))
            // Reached only when no branch above matched, so any other move from a state holding a
            // connection to one without it is an assertion failure rather than an open socket left
            // behind.
            old is TouchTransportStateWithConnection && state !is TouchTransportStateWithConnection ->
                throw AssertionError("Leaked connection. $old -> $state")
        }
    }

    private fun post(next: Action) {
        loop.post { action(next) }
    }

    /**
     * Connect only starts from Disconnected. In any other state, Connecting included, it is
     * ignored, so no second worker thread is started.
     */
    private fun reduce(current: ReaderTouchV1Transport.State, connect: Action.Connect): ReaderTouchV1Transport.State =
        when (current) {
            is ReaderTouchV1Transport.State.Disconnected -> ReaderTouchV1Transport.State.Connecting
            else -> current
        }

    /**
     * Commands are posted, never reduced on the caller's thread. A Send made while a request is
     * still in flight reaches reduce later and throws there, on the loop.
     */
    override fun command(command: ReaderTouchV1Transport.Command) {
        logger.d("Command: $command")

        post(
            when (command) {
                is ReaderTouchV1Transport.Command.Connect -> Action.Connect
                is ReaderTouchV1Transport.Command.Send -> Action.Request(command.command, command.hasResponse)
                is ReaderTouchV1Transport.Command.Disconnect -> Action.Disconnect
            }
        )
    }

    /**
     * Exposes the state read-only; only action, through reduce, changes it.
     */
    override val state: com.zalsavel.android.commons.state.State<ReaderTouchV1Transport.State>
        get() = _state

    /**
     * Each branch smart-casts action, so the call resolves to the matching private overload.
     * Because the when is exhaustive over the sealed Action, a new subclass must be routed here
     * before the code compiles.
     */
    internal fun reduce(current: ReaderTouchV1Transport.State, action: Action): ReaderTouchV1Transport.State = when (action) {
        is Action.Connect -> reduce(current, action)
        is Action.Connected -> reduce(current, action)
        is Action.Request -> reduce(current, action)
        is Action.Response -> reduce(current, action)
        is Action.ListenFor -> reduce(current, action)
        is Action.Ready -> reduce(current, action)
        is Action.RequestFail -> reduce(current, action)
        is Action.Timeout -> reduce(current, action)
        is Action.Disconnect -> reduce(current, action)
        is Action.Disconnected -> reduce(current, action)
        is Action.NotPaired -> reduce(current, action)
    }

    /**
     * Only Connecting accepts the socket; in any other state the state is returned unchanged and
     * the socket is not stored.
     */
    private fun reduce(current: ReaderTouchV1Transport.State, connected: Action.Connected): ReaderTouchV1Transport.State =
        when (current) {
            is ReaderTouchV1Transport.State.Connecting -> ReaderTouchV1Transport.State.Ready(connected.socket)
            else -> current
        }

    /**
     * Requests are accepted from Ready, or from Received when it holds an event and no awaited
     * command; that pending event is dropped in favour of the request. During disconnection
     * requests are silently dropped. In states such as Sent or Timeout they are an assertion
     * failure, so callers must wait for Ready.
     */
    private fun reduce(current: ReaderTouchV1Transport.State, request: Action.Request): ReaderTouchV1Transport.State =
        when (current) {
            is ReaderTouchV1Transport.State.Ready -> ReaderTouchV1Transport.State.Sent(
                current.socket,
                request.command,
                request.waitForResponse
            )
            is ReaderTouchV1Transport.State.Received -> when {
                // A Received still waiting for its own reply cannot take another request.
                current.command != null -> throw UnexpectedActionForState(current, request)
                current.response.isEvent -> {
                    ReaderTouchV1Transport.State.Sent(
                        current.socket,
                        request.command,
                        request.waitForResponse
                    )
                }
                else -> throw UnexpectedActionForState(current, request)
            }
            is ReaderTouchV1Transport.State.Disconnecting,
            is ReaderTouchV1Transport.State.Disconnected -> current
            else -> throw UnexpectedActionForState(current, request)
        }

    /**
     * Responses are dropped once disconnection has begun; in a state without a connection they are
     * an assertion failure.
     */
    private fun reduce(current: ReaderTouchV1Transport.State, response: Action.Response): ReaderTouchV1Transport.State = when {
        current is ReaderTouchV1Transport.State.Disconnecting || current is ReaderTouchV1Transport.State.Disconnected -> current
        (current !is TouchTransportStateWithConnection) ->
            throw AssertionError("Received command in unappropriated state")
        else -> current.also {
            logger.d("App <- Reader ${response.command}")
        }.let { state ->
            when (state) {
                is ReaderTouchV1Transport.State.Sent -> when {
                    // A command sent with no response is not kept, as nothing is awaited for it.
                    response.command.isEvent -> ReaderTouchV1Transport.State.Received(
                        state.socket,
                        state.command.takeIf { state.waitForResponse },
                        response.command
                    )
                    else -> when {
                        // A non-event counts as the reply only if its sequence matches the sent
                        // command; other non-events are dropped and the state stays Sent.
                        response.command.sequence == state.command.sequence -> ReaderTouchV1Transport.State.Received(
                            state.socket,
                            state.command,
                            response.command
                        )
                        else -> state
                    }
                }
                is ReaderTouchV1Transport.State.Received -> when (val expected = state.command) {
                    // With nothing awaited, only events replace the stored response; non-events
                    // are dropped.
                    null -> when {
                        response.command.isEvent -> ReaderTouchV1Transport.State.Received(
                            state.socket,
                            null,
                            response.command
                        )
                        else -> state
                    }
                    else -> when {
                        // If the stored response already matched the command, the request is
                        // complete and the event is kept with no command. Otherwise the command is
                        // kept, so waiting resumes after ListenFor.
                        response.command.isEvent -> when {
                            state.response.sequence == expected.sequence -> ReaderTouchV1Transport.State.Received(
                                state.socket,
                                null,
                                response.command
                            )
                            else -> ReaderTouchV1Transport.State.Received(
                                state.socket,
                                expected,
                                response.command
                            )
                        }
                        else -> when {
                            // A repeated reply with the awaited sequence replaces the stored one;
                            // other non-events are dropped.
                            response.command.sequence == expected.sequence ->
                                ReaderTouchV1Transport.State.Received(state.socket, expected, response.command)
                            else -> state
                        }
                    }
                }
                is ReaderTouchV1Transport.State.NotSent -> when {
                    response.command.isEvent -> ReaderTouchV1Transport.State.Received(
                        state.socket,
                        null,
                        response.command
                    )
                    // A reply carrying the sequence of the command that failed to send moves to
                    // Disconnecting, which makes mutate close the socket.
                    state.command.sequence == response.command.sequence -> ReaderTouchV1Transport.State.Disconnecting
                    else -> state
                }
                else -> when {
                    // Outside Sent, Received and NotSent, events are only accepted in Ready and Timeout.
                    // Elsewhere they throw. Non-events are dropped.
                    response.command.isEvent -> when (state) {
                        is ReaderTouchV1Transport.State.Ready -> ReaderTouchV1Transport.State.Received(
                            state.socket,
                            null,
                            response.command
                        )
                        is ReaderTouchV1Transport.State.Timeout -> ReaderTouchV1Transport.State.Received(
                            state.socket,
                            null,
                            response.command
                        )
                        else -> throw UnexpectedActionForState(state, response)
                    }
                    else -> state
                }
            }
        }
    }

    /**
     * Received and Sent are released only by a Ready carrying the very object they hold (===). A
     * Ready posted for an earlier message therefore leaves a newer state untouched. Timeout and
     * NotSent accept any Ready.
     */
    private fun reduce(current: ReaderTouchV1Transport.State, ready: Action.Ready): ReaderTouchV1Transport.State = when (current) {
        is ReaderTouchV1Transport.State.Timeout -> ReaderTouchV1Transport.State.Ready(current.socket)
        is ReaderTouchV1Transport.State.NotSent -> ReaderTouchV1Transport.State.Ready(current.socket)
        is ReaderTouchV1Transport.State.Received -> when {
            ready.command === current.response -> ReaderTouchV1Transport.State.Ready(current.socket)
            else -> current
        }
        is ReaderTouchV1Transport.State.Sent -> when {
            ready.command === current.command -> when {
                // A Sent that waits for a reply must leave through Received or Timeout, so a Ready
                // for its own command is an assertion failure.
                current.waitForResponse -> throw UnexpectedActionForState(current, ready)
                else -> ReaderTouchV1Transport.State.Ready(current.socket)
            }
            else -> current
        }
        is ReaderTouchV1Transport.State.Ready,
        is ReaderTouchV1Transport.State.Disconnecting,
        is ReaderTouchV1Transport.State.Disconnected,
        is ReaderTouchV1Transport.State.Invalid -> current
        else -> throw UnexpectedActionForState(current, ready)
    }

    /**
     * ListenFor only acts on the Received whose response it was posted for. If another response
     * replaced it meanwhile, the action is ignored and the newer Received's own mutate step
     * decides.
     */
    private fun reduce(current: ReaderTouchV1Transport.State, lf: Action.ListenFor): ReaderTouchV1Transport.State = when (current) {
        is ReaderTouchV1Transport.State.Disconnecting,
        is ReaderTouchV1Transport.State.Disconnected,
        is ReaderTouchV1Transport.State.Invalid -> current
        is ReaderTouchV1Transport.State.Received -> when {
            current.response === lf.response -> ReaderTouchV1Transport.State.Sent(current.socket, lf.command, true)
            else -> current
        }
        else -> throw UnexpectedActionForState(current, lf)
    }

    /**
     * Only a Sent can fail. NotSent keeps the command, so a late reply with its sequence can still
     * be recognised.
     */
    private fun reduce(current: ReaderTouchV1Transport.State, fail: Action.RequestFail): ReaderTouchV1Transport.State = when (current) {
        is ReaderTouchV1Transport.State.Sent -> ReaderTouchV1Transport.State.NotSent(current.socket, current.command)
        is ReaderTouchV1Transport.State.Disconnected,
        is ReaderTouchV1Transport.State.Disconnecting,
        is ReaderTouchV1Transport.State.Invalid -> current
        else -> throw UnexpectedActionForState(current, fail)
    }

    private fun reduce(current: ReaderTouchV1Transport.State, timeout: Action.Timeout): ReaderTouchV1Transport.State =
        when (current) {
            is ReaderTouchV1Transport.State.Sent -> when {
                // Matched by identity, so a timer left over from an earlier request does nothing
                // to a later Sent.
                current.command === timeout.command -> ReaderTouchV1Transport.State.Timeout(current.socket, current.command)
                else -> current
            }
            else -> current
        }

    private fun reduce(current: ReaderTouchV1Transport.State, disconnected: Action.Disconnected): ReaderTouchV1Transport.State =
        ReaderTouchV1Transport.State.Disconnected

    /**
     * From any other state, Connecting and Invalid included, this enters Disconnecting; repeated
     * Disconnects change nothing.
     */
    private fun reduce(current: ReaderTouchV1Transport.State, disconnect: Action.Disconnect): ReaderTouchV1Transport.State = when {
        current is ReaderTouchV1Transport.State.Disconnecting || current == ReaderTouchV1Transport.State.Disconnected -> current
        else -> ReaderTouchV1Transport.State.Disconnecting
    }

    /**
     * Only a connecting transport can become Invalid; in any other state NotPaired is an assertion
     * failure.
     */
    private fun reduce(current: ReaderTouchV1Transport.State, paired: Action.NotPaired): ReaderTouchV1Transport.State = when (current) {
        is ReaderTouchV1Transport.State.Connecting ->
            ReaderTouchV1Transport.State.Invalid
        else -> throw UnexpectedActionForState(current, paired)
    }

    /**
     * Thrown from inside reduce, so it escapes the state update on whichever thread ran the
     * action: the loop for posted actions, the worker for Connected and Response.
     */
    class UnexpectedActionForState(current: ReaderTouchV1Transport.State, action: Action) :
        AssertionError("Action $action is not supported in state $current")

    /**
     * Inputs to reduce. The CroneCommand instances they carry are compared by identity, and the
     * toString overrides keep the state log short; Connected leaves the socket out.
     */
    internal sealed class Action {
        object Connect : Action() {
            override fun toString(): String = "Connect"
        }

        class Connected(val socket: PinpadSocket) : Action() {
            override fun toString(): String = "Connected"
        }

        class Request(val command: CroneCommand, val waitForResponse: Boolean) : Action() {
            override fun toString() = "Request($command, $waitForResponse)"
        }

        class Response(val command: CroneCommand) : Action() {
            override fun toString() = "Response($command)"
        }

        /**
         * Carries the exact command instance whose timer fired.
         */
        class Timeout(val command: CroneCommand) : Action() {
            override fun toString() = "Timeout($command)"
        }

        object RequestFail : Action() {
            override fun toString() = "RequestFail"
        }

        /**
         * Pairs the still-awaited command with the event that interrupted it, so reduce can check
         * the state has not moved on.
         */
        class ListenFor(val command: CroneCommand, val response: CroneCommand) : Action() {
            override fun toString() = "ListenFor($command, $response)"
        }

        /**
         * Carries the message the state is expected to hold. Null is used after Timeout and
         * NotSent, where no identity check is made.
         */
        class Ready(val command: CroneCommand?) : Action() {
            override fun toString() = "Ready($command)"
        }

        object Disconnect : Action() {
            override fun toString(): String = "Disconnect"
        }

        object Disconnected : Action() {
            override fun toString(): String = "Disconnected"
        }

        object NotPaired : Action() {
            override fun toString(): String = "NotPaired"
        }
    }

}
