/*
 * Defines the command and state model of the transport to the terminal's built-in pinpad, along
 * with the socket that carries it. Callers send Connect, Send and Disconnect through command(),
 * which returns nothing, and follow what happens through the observable state. Every state that
 * holds an open connection exposes it through TouchTransportStateWithConnection. PinpadSocketImpl
 * closes its own streams when the pinpad reports it turned off. The CroneCommand extensions read
 * and write frames over those streams.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

/**
 * Crone frames over the socket of the terminal's built-in pinpad.
 */
interface ReaderTouchV1Transport {
    /**
     * Observable, so callers learn the outcome of each Send from states such as Received, NotSent
     * and Timeout.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    fun command(command: Command)

    sealed class Command {
        object Connect : Command() {
            override fun toString() = "Connect"
        }

        class Send(val command: CroneCommand, val hasResponse: Boolean) : Command() {
            override fun toString() = "Send($command, $hasResponse)"
        }

        object Disconnect : Command() {
            override fun toString() = "Disconnect"
        }
    }

    /**
     * Abstract rather than sealed, so a when over State needs an else branch.
     */
    abstract class State {
        object Disconnected : State() {
            override fun toString() = "Disconnected"
        }

        object Connecting : State() {
            override fun toString() = "Connecting"
        }

        object Disconnecting : State() {
            override fun toString() = "Disconnecting"
        }

        object Invalid : State() {
            override fun toString() = "Invalid"
        }

        /**
         * This and the following connected states carry the socket, so leaving them means the
         * connection is no longer reachable from the state.
         */
        class Ready(override val socket: PinpadSocket) : State(), TouchTransportStateWithConnection {
            override fun toString() = "Ready"
        }

        class Sent(override val socket: PinpadSocket, val command: CroneCommand, val waitForResponse: Boolean) :
            State(), TouchTransportStateWithConnection {
            override fun toString() = "Sent($command)"
        }

        /**
         * command is nullable; response is always present.
         */
        class Received(override val socket: PinpadSocket, val command: CroneCommand?, val response: CroneCommand) :
            State(), TouchTransportStateWithConnection {
            override fun toString() = "Received($response)"
        }

        class NotSent(override val socket: PinpadSocket, val command: CroneCommand) : State(), TouchTransportStateWithConnection {
            override fun toString() = "NotSent($command)"
        }

        class Timeout(override val socket: PinpadSocket, val command: CroneCommand) : State(), TouchTransportStateWithConnection {
            override fun toString() = "Timeout($command)"
        }
    }
}

/**
 * Lets code take the socket from any connected state without matching each class.
 */
interface TouchTransportStateWithConnection {
    val socket: PinpadSocket
}

/**
 * The open connection to the pinpad.
 */
interface PinpadSocket : Closeable {
    val inputStream: InputStream
    val outputStream: OutputStream
}

/**
 * The streams of the pinpad's socket; closed too when the pinpad turns off.
 */
class PinpadSocketImpl(
    override val inputStream: InputStream,
    override val outputStream: OutputStream,
    createPinpadOffListener: (() -> Unit) -> PinpadOffListenerImpl
) : PinpadSocket {
    /**
     * Registered as soon as the socket is built, so a pinpad-off broadcast closes the socket from
     * its very creation.
     */
    private val offListener = createPinpadOffListener { close() }.also { it.register() }

    /**
     * The listener is unregistered first; its unregister ignores a receiver that is not
     * registered, so a repeated close does not fail there. The finally block closes the output
     * stream even when closing the input throws.
     */
    override fun close() {
        offListener.unregister()
        try {
            inputStream.close()
        } finally {
            outputStream.close()
        }
    }
}

/**
 * Binds CroneCommand's stream-based read and write to the socket's streams; IOExceptions pass
 * through to the caller.
 */
@Throws(IOException::class)
internal fun CroneCommand.Companion.read(socket: PinpadSocket): CroneCommand? = read(socket.inputStream)

@Throws(IOException::class)
internal fun CroneCommand.write(socket: PinpadSocket) = write(socket.outputStream)

/**
 * Child log "Transport" under "DatecsReaderTouchV1", created on first use.
 */
internal val Log.Companion.datecsReaderTouchV1Transport: Log by lazy { Log.get("DatecsReaderTouchV1").get("Transport") }
