/*
 * Declares the commands and states of the transport to a classic reader's serial port. Callers
 * give commands through command() and follow the results as State values on state, as the V1
 * bonder does with its exchange. Each connected state carries the open reader and writer through
 * TransportStateWithConnection, so moving between them keeps the same port.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommandReaderV1
import java.util.UUID

/**
 * The serial port profile service (and its one characteristic) of the classic readers.
 */
val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb")

/**
 * Crone frames over a classic reader's serial port: one request at a time, its answer matched by
 * sequence, events in between.
 */
interface ReaderV1Transport {
    // The value that TransportExchange watches to await and match answers.
    val state: com.zalsavel.android.commons.state.State<State>

    fun command(command: Command)

    sealed class Command {
        class Connect(val name: String, val peripheral: Peripheral) : Command() {
            override fun toString() = "Connect(${peripheral.address})"
        }

        // hasResponse tells whether an answer is awaited; the bonder always passes true.
        class Send(val command: CroneCommand, val hasResponse: Boolean) : Command() {
            override fun toString() = "Send($command, $hasResponse)"
        }

        object Disconnect : Command() {
            override fun toString() = "Disconnect"
        }
    }

    // An abstract class, not sealed, so a when over it needs an else branch.
    abstract class State {
        object Disconnected : State() {
            override fun toString() = "Disconnected"
        }

        class Connecting(val name: String, val peripheral: Peripheral) : State() {
            override fun toString() = "Connecting"
        }

        object Disconnecting : State() {
            override fun toString() = "Disconnecting"
        }

        /**
         * The device is not bonded (any more).
         */
        object Invalid : State() {
            override fun toString() = "Invalid"
        }

        class Ready(override val reader: CroneCommandReaderV1, override val writer: CharacteristicValueWriter) :
            State(), TransportStateWithConnection {
            override fun toString() = "Ready"
        }

        /**
         * waitForResponse marks whether a Received for this command is still expected.
         */
        class Sent(
            override val reader: CroneCommandReaderV1,
            override val writer: CharacteristicValueWriter,
            val command: CroneCommand,
            val waitForResponse: Boolean
        ) : State(), TransportStateWithConnection {
            override fun toString() = "Sent($command)"
        }

        /**
         * command is null for an event that came while no request was open.
         */
        class Received(
            override val reader: CroneCommandReaderV1,
            override val writer: CharacteristicValueWriter,
            val command: CroneCommand?,
            val response: CroneCommand
        ) : State(), TransportStateWithConnection {
            override fun toString() = "Received($response)"
        }

        class NotSent(
            override val reader: CroneCommandReaderV1,
            override val writer: CharacteristicValueWriter,
            val command: CroneCommand
        ) : State(), TransportStateWithConnection {
            override fun toString() = "NotSent($command)"
        }

        /**
         * Keeps the command it concerns, as do NotSent and Sent.
         */
        class Timeout(
            override val reader: CroneCommandReaderV1,
            override val writer: CharacteristicValueWriter,
            val command: CroneCommand
        ) : State(), TransportStateWithConnection {
            override fun toString() = "Timeout($command)"
        }
    }
}

/**
 * A V1 transport state that holds the open serial port streams.
 */
interface TransportStateWithConnection {
    /**
     * Every state from Ready on holds these two, so each step can go on reading and writing the
     * port.
     */
    val reader: CroneCommandReaderV1
    val writer: CharacteristicValueWriter
}
