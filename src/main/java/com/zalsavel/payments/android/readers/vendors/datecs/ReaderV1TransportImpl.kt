/*
 * Drives a Bluetooth serial (SPP) link to a card reader as a state machine in which every change
 * goes through a pure reducer. External commands become Actions posted to the events loop.
 * action() runs reduce() on the current state, and the new state is stored in _state. mutate,
 * registered with _state, receives each old and new state and performs the side effects: it starts
 * the worker thread, closes streams, writes commands, schedules timeouts and posts follow-up
 * Actions. The worker thread opens the SPP characteristic, reports Connected, and then feeds every
 * read reply back as a Response until reading stops.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.bluetooth.StreamableCharacteristic
import com.zalsavel.payments.android.bluetooth.WritableCharacteristic
import com.zalsavel.payments.android.bluetooth.classic.DeviceIsNotBondedException
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1Transport.State.Connecting
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1Transport.State.Disconnecting
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1Transport.State.Invalid
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1Transport.State.NotSent
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1Transport.State.Received
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1Transport.State.Sent
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1TransportImpl.Action.Connect
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1TransportImpl.Action.Connected
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1TransportImpl.Action.Disconnect
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1TransportImpl.Action.ListenFor
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1TransportImpl.Action.NotPaired
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1TransportImpl.Action.Request
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1TransportImpl.Action.RequestFail
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderV1TransportImpl.Action.Response
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommandReaderV1
import com.zalsavel.payments.android.readers.vendors.datecs.crone.fixReaderResponse
import java.io.IOException
import java.util.concurrent.TimeUnit

internal class ReaderV1TransportImpl(private val tag: String,
                                     private val loop: EventsLoop = EventsLoop.transport) : ReaderV1Transport {
    private val logger = Log.datecsReaderV1Transport.get(tag)
    /**
     * Starts Disconnected and is created with mutate, so each state stored here also reaches
     * mutate with the state it replaced.
     */
    private val _state = MutableState.create<ReaderV1Transport.State>(ReaderV1Transport.State.Disconnected, ::mutate)

    override val state: com.zalsavel.android.commons.state.State<ReaderV1Transport.State>
        get() = _state

    /**
     * Inputs to the reducer; their toString output appears in the transition log, and Connect
     * prints only the peripheral address.
     */
    sealed class Action {
        class Connect(val name: String, val peripheral: Peripheral) : Action() {
            override fun toString() = "Connect(${peripheral.address})"
        }
        class Connected(val reader: CroneCommandReaderV1, val writer: CharacteristicValueWriter) : Action() {
            override fun toString() = "Connected"
        }
        class Request(val command: CroneCommand, val waitForResponse: Boolean) : Action() {
            override fun toString() = "Request($command)"
        }
        class Response(val command: CroneCommand) : Action() {
            override fun toString() = "Response($command)"
        }
        class Timeout(val command: CroneCommand) : Action(){
            override fun toString() = "Timeout($command)"
        }
        object RequestFail : Action() {
            override fun toString() = "RequestFail"
        }
        class ListenFor(val command: CroneCommand, val response: CroneCommand) : Action() {
            override fun toString() = "ListenFor($command, $response)"
        }
        class Ready(val command: CroneCommand?) : Action() {
            override fun toString() = "Ready($command)"
        }
        object Disconnect : Action() {
            override fun toString() = "Disconnect"
        }
        object Disconnected : Action() {
            override fun toString() = "Disconnected"
        }
        object NotPaired : Action() {
            override fun toString() = "NotPaired"
        }
    }

    /**
     * Thrown by the reducers when an action arrives in a state that cannot accept it, for example
     * a Request while another command is still Sent.
     */
    class UnexpectedActionForState(current: ReaderV1Transport.State, action: Action)
        : AssertionError("Action ${action.javaClass} is not supported in state $current")

    /**
     * Computes and stores the next state, logging the transition; the worker thread calls this
     * directly, while every other caller goes through post.
     */
    private fun action(action: Action) = _state.update {
        reduce(it, action).also { state -> logger.d("State: $it -> $state Action: $action") }
    }

    /**
     * Runs on the worker thread started for Connecting and lives as long as the connection: it
     * opens the SPP streams, waits for the machine to accept them, then loops over incoming
     * replies.
     */
    private fun doReadData(peripheral: Peripheral) {
        logger.d("Starting reader thread")
        var writer: CharacteristicValueWriter? = null
        val reader = try {
            // The same SPP_UUID is used both to pick the service and to pick the characteristic
            // inside it; if either is absent, reader stays null and the connection ends as
            // Disconnected.
            val characteristic = peripheral.services.find { it.uuid == SPP_UUID }?.characteristics?.find { it.uuid == SPP_UUID }
            if (characteristic is StreamableCharacteristic) {
                // The writer is assigned before the reader is created, so an IOException from
                // newReader() still closes it in the catch below.
                writer = (characteristic as WritableCharacteristic).newWriter()
                CroneCommandReaderV1(characteristic.newReader())
            } else null
        } catch (e: DeviceIsNotBondedException) {
            // NotPaired turns Connecting into Invalid; the final Disconnected below then resets
            // the machine.
            action(NotPaired)
            null
        } catch (e: SecurityException) {
            logger.e("BLUETOOTH_CONNECT permission is denied", e)
            writer?.close()
            writer = null
            null
        } catch (e: IOException) {
            logger.e("Can't open SPP characteristic", e)
            writer?.close()
            writer = null
            null
        }
        writer?.let { sppWriter ->
            logger.d("Connection to SPP is established")
            reader?.apply {
                // The code treats a false result as Connected being refused (reduce only accepts
                // it from Connecting, e.g. not after a Disconnect); the freshly opened streams are
                // closed here because no state owns them yet.
                if (!action(Connected(reader, sppWriter))) {
                    logger.d("Reader is in wrong state. Closing SPP")
                    reader.close()
                    sppWriter.close()
                    action(Action.Disconnected)
                    return
                }
                try {
                    // generateSequence stops at the first null from read(), so a null read or an
                    // IOException ends the loop and falls through to Disconnected.
                    generateSequence { read() }
                            .map { it.fixReaderResponse() }
                            .map { Response(it) }
                            .forEach { action(it) }
                } catch (e: IOException) {
                    logger.e("Error reading data", e)
                }
            }
        }
        // Reached on every exit path except the refused-Connected branch, and Disconnected is
        // accepted from any state.
        action(Action.Disconnected)
        logger.d("Reader thread stopped")
    }

    /**
     * Side-effect hook run on each transition; it never changes state directly, only posts
     * actions, so follow-ups are reduced later on the loop.
     */
    internal fun mutate(old: ReaderV1Transport.State, state: ReaderV1Transport.State){
        when (state) {
            is Connecting ->
                when (old) {
                    is Connecting -> throw AssertionError("The state transition is not allowed")
                    else -> MonitoredThreads.thread("${state.name}-${hashCode()}-worker") {
                        // A new worker thread is started only on entry into Connecting; a
                        // Connecting-to-Connecting transition is rejected above.
                        doReadData(state.peripheral)
                    }.start()
                }
            is Disconnecting,
            is ReaderV1Transport.State.Disconnected -> {
                when (old) {
                    is TransportStateWithConnection -> {
                        // Leaving any connected state through Disconnecting or Disconnected closes
                        // the streams that state carried.
                        old.reader.close()
                        old.writer.close()
                    }
                }
            }
            is Sent -> {
                // The command is written only on the Ready (or a dropped event's Received) to Sent
                // transition. A Sent state re-entered from Received through ListenFor does not
                // write again, and the timeout scheduled for the first send stays pending.
                when {
                    // Old Received with a null command means the last reply was an unsolicited
                    // event that Request overrode before its Ready was reduced.
                    old is ReaderV1Transport.State.Ready || old is Received && old.command == null -> {
                        logger.d("App -> Reader ${state.command}")
                        try {
                            state.command.write(state.writer)
                            if (state.waitForResponse) {
                                // The timeout is keyed by tag, so the cancel in the Received
                                // branch removes it; Timeout only takes effect if the same command
                                // instance is still Sent after 3 seconds.
                                loop.schedule(tag, 3, TimeUnit.SECONDS) {
                                    post(Action.Timeout(state.command))
                                }
                            } else {
                                // Without an expected reply the machine returns to Ready as soon
                                // as the bytes are written; reduce accepts this Ready only if the
                                // Sent command is this same instance.
                                post(Action.Ready(state.command))
                            }
                        } catch (e: IOException) {
                            logger.e("Error sending data", e)
                            // Becomes NotSent, which in turn posts Ready(null) to return to Ready.
                            post(RequestFail)
                        }
                    }
                }
            }
            is Received -> {
                // No pending command means the reply was an event or was not awaited, so the
                // machine returns to Ready keyed on this response instance.
                if (state.command == null) {
                    post(Action.Ready(state.response))
                } else if (state.command.sequence == state.response.sequence) {
                    loop.cancel(tag)
                    post(Action.Ready(state.response))
                } else post(ListenFor(state.command, state.response))
            }
            is ReaderV1Transport.State.Timeout,
            is NotSent -> post(Action.Ready(null))
            else -> {
                // Guard for the remaining transitions: a state holding streams may only be left
                // for another state holding them, or through the Disconnecting/Disconnected branch
                // above, which closes them.
                when (old) {
                    is TransportStateWithConnection -> {
                        when (state) {
                            !is TransportStateWithConnection -> throw AssertionError("Leaked connection. $old -> $state")
                        }
                    }
                }
            }
        }
    }

    /**
     * Queues the action on the events loop, so it is reduced after the current transition and its
     * mutate call have finished.
     */
    private fun post(action: Action) = loop.post { action(action) }

    /**
     * Connect is honoured only from Disconnected; a repeated Connect while connecting or connected
     * is ignored.
     */
    private fun reduce(current: ReaderV1Transport.State, connect: Connect): ReaderV1Transport.State = when (current) {
        is ReaderV1Transport.State.Disconnected -> Connecting(connect.name, connect.peripheral)
        else -> current
    }

    private fun reduce(current: ReaderV1Transport.State, connected: Connected): ReaderV1Transport.State = when (current) {
        is Connecting -> ReaderV1Transport.State.Ready(connected.reader, connected.writer)
        else -> current
    }

    /**
     * Ready sends directly; Received is allowed only while it holds an event with no pending
     * command, which is a Received still waiting for its own Ready.
     */
    private fun reduce(current: ReaderV1Transport.State, request: Request): ReaderV1Transport.State = when(current) {
        is ReaderV1Transport.State.Ready -> Sent(current.reader, current.writer, request.command, request.waitForResponse)
        is Received -> when {
            current.command == null && current.response.isEvent -> {
                Sent(current.reader, current.writer, request.command, request.waitForResponse)
            }
            else -> throw UnexpectedActionForState(current, request)
        }
        is Disconnecting,
        is ReaderV1Transport.State.Disconnected -> current
        else -> throw UnexpectedActionForState(current, request)
    }

    /**
     * Routes an incoming reply by state, keeping the pending command until a reply with its
     * sequence arrives, while events pass through as Received.
     */
    private fun reduce(current: ReaderV1Transport.State, response: Response): ReaderV1Transport.State = when(current) {
        is TransportStateWithConnection -> {
            logger.d("App <- Reader ${response.command}")
            when (current) {
                is Sent -> {
                    when {
                        // Events or the matching reply move to Received; the command is kept only
                        // when a reply was awaited, so for fire-and-forget sends Received holds
                        // null. Other sequences are stale and ignored.
                        response.command.isEvent || response.command.sequence == current.command.sequence
                            -> Received(current.reader, current.writer, current.command.takeIf { current.waitForResponse }, response.command)
                        else -> current
                    }
                }
                is Received -> when {
                    // For an event, a command still unanswered (no command, or last response with
                    // another sequence) is carried forward; if the last response already answered
                    // it, the command is dropped.
                    response.command.isEvent -> when {
                        current.command == null || current.command.sequence != current.response.sequence
                            -> Received(current.reader, current.writer, current.command, response.command)
                        else -> Received(current.reader, current.writer, null, response.command)
                    }
                    else -> when {
                        // A non-event reply replaces the response only when it matches the pending
                        // command; any other reply is dropped.
                        current.command == null || current.command.sequence != response.command.sequence -> current
                        else -> Received(current.reader, current.writer, current.command, response.command)
                    }
                }
                is NotSent -> when {
                    // After a failed write an event is still delivered, but the reader answering
                    // the unsent command's sequence moves the machine to Disconnecting.
                    response.command.isEvent -> Received(current.reader, current.writer, null, response.command)
                    else -> when {
                        current.command.sequence == response.command.sequence -> Disconnecting
                        else -> current
                    }
                }
                else -> when {
                    // In Ready, Timeout and the other connected states, non-event replies are
                    // dropped; events in Ready or Timeout become Received with no command.
                    !response.command.isEvent -> current
                    else -> when (current) {
                        is ReaderV1Transport.State.Ready,
                        is ReaderV1Transport.State.Timeout -> Received(current.reader, current.writer, null, response.command)
                        else -> throw UnexpectedActionForState(current, response)
                    }
                }
            }
        }
        is Disconnecting -> current
        else -> throw AssertionError("Received command in unappropriated state")
    }

    /**
     * Ready carries the instance it was posted for; the identity checks drop stale Ready actions
     * queued for earlier states, and Timeout and NotSent accept any.
     */
    private fun reduce(current: ReaderV1Transport.State, ready: Action.Ready): ReaderV1Transport.State = when (current) {
        is ReaderV1Transport.State.Timeout -> ReaderV1Transport.State.Ready(current.reader, current.writer)
        is NotSent -> ReaderV1Transport.State.Ready(current.reader, current.writer)
        is Received -> when (ready.command === current.response) {
            true -> ReaderV1Transport.State.Ready(current.reader, current.writer)
            false -> current
        }
        is Sent -> when (ready.command === current.command) {
            // A Ready that matches a command awaiting a reply is invalid, since only
            // fire-and-forget sends post Ready for the command.
            true -> when (!current.waitForResponse) {
                true -> ReaderV1Transport.State.Ready(current.reader, current.writer)
                else -> throw UnexpectedActionForState(current, ready)
            }
            else -> current
        }
        is ReaderV1Transport.State.Ready,
        is Disconnecting,
        is ReaderV1Transport.State.Disconnected,
        is Invalid -> current
        else -> throw UnexpectedActionForState(current, ready)
    }

    /**
     * Applies only if the state still holds the exact response the ListenFor was posted for; the
     * result is Sent with a reply awaited, which mutate does not write again.
     */
    private fun reduce(current: ReaderV1Transport.State, lf: ListenFor): ReaderV1Transport.State = when(current) {
        is Received -> when {
            current.response === lf.response -> Sent(current.reader, current.writer, lf.command, true)
            else -> current
        }
        is Disconnecting,
        is ReaderV1Transport.State.Disconnected,
        is Invalid -> current
        else -> throw UnexpectedActionForState(current, lf)
    }

    /**
     * A failed write is recorded as NotSent so that a late reply to that command can still be
     * recognised.
     */
    private fun reduce(current: ReaderV1Transport.State, fail: RequestFail): ReaderV1Transport.State = when (current) {
        is Sent -> NotSent(current.reader, current.writer, current.command)
        is ReaderV1Transport.State.Disconnected,
        is Disconnecting,
        is Invalid -> current
        else -> throw UnexpectedActionForState(current, fail)
    }

    /**
     * Identity check: a timeout from an earlier send, including one already completed, never
     * affects a later Sent.
     */
    private fun reduce(current: ReaderV1Transport.State, timeout: Action.Timeout): ReaderV1Transport.State = when (current) {
        is Sent -> when (current.command === timeout.command) {
            true -> ReaderV1Transport.State.Timeout(current.reader, current.writer, current.command)
            else -> current
        }
        else -> current
    }

    /**
     * Unconditional reset used by the worker on exit; mutate closes the streams if the previous
     * state held them.
     */
    private fun reduce(current: ReaderV1Transport.State, disconnected: Action.Disconnected): ReaderV1Transport.State = ReaderV1Transport.State.Disconnected
    /**
     * Any live state moves to Disconnecting, whose mutate closes the streams; the worker then
     * reports Disconnected.
     */
    private fun reduce(current: ReaderV1Transport.State, disconnect: Disconnect): ReaderV1Transport.State = when(current) {
        is Disconnecting -> current
        ReaderV1Transport.State.Disconnected -> current
        else -> Disconnecting
    }
    /**
     * Pairing failure is expected only while connecting; Disconnecting ignores it, and other
     * states treat it as an error.
     */
    private fun reduce(current: ReaderV1Transport.State, paired: NotPaired): ReaderV1Transport.State = when(current) {
        is Connecting -> Invalid
        is Disconnecting -> current
        else -> throw UnexpectedActionForState(current, paired)
    }

    /**
     * Dispatches to the overload for the concrete action; the when covers every subclass of the
     * sealed Action.
     */
    internal fun reduce(current: ReaderV1Transport.State, action: Action): ReaderV1Transport.State = when(action) {
        is Connect -> reduce(current, action)
        is Connected -> reduce(current, action)
        is Request -> reduce(current, action)
        is Response -> reduce(current, action)
        is ListenFor -> reduce(current, action)
        is Action.Ready -> reduce(current, action)
        is RequestFail -> reduce(current, action)
        is Action.Timeout -> reduce(current, action)
        is Disconnect -> reduce(current, action)
        is Action.Disconnected -> reduce(current, action)
        is NotPaired -> reduce(current, action)
    }

    /**
     * Public entry point: each command is only posted, so it is reduced on the events loop and not
     * on the caller's thread.
     */
    override fun command(command: ReaderV1Transport.Command) {
        logger.d("Command: ${command.javaClass.simpleName}")
        when (command) {
            is ReaderV1Transport.Command.Connect -> post(Action.Connect(command.name, command.peripheral))
            is ReaderV1Transport.Command.Send -> post(Action.Request(command.command, command.hasResponse))
            is ReaderV1Transport.Command.Disconnect -> post(Action.Disconnect)
        }
    }
}
