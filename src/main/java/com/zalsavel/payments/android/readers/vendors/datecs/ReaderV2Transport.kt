/*
 * Declares the GATT identifiers of the BLE readers and the contract of their transport as a state
 * machine. Callers drive it only through command() and learn every outcome from state, whose
 * values carry the links open at that moment. A power link (PwConnection) comes first. Every state
 * with a data link (RxConnection) also holds the power link, and the states after a send carry the
 * frame involved and an optional channel key. The interfaces let code reach the power link, the
 * data link or the key in any state that has them, without matching each state class.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.readers.storage.ChannelEncryption
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommandReaderV2
import java.util.UUID

/**
 * The GATT service of the BLE readers: TX takes the app's containers, RX notifies the reader's,
 * PW notifies the power state (0x31 on, 0x30 off) and CN takes the wake-up sequence.
 */
val DATECS_V2_MAIN_SERVICE_UUID: UUID = UUID.fromString("a1f00001-5c3e-4d2b-9e71-0c6d2f8b4a10")
val DATECS_V2_CHARACTERISTIC_TX: UUID = UUID.fromString("a1f00002-5c3e-4d2b-9e71-0c6d2f8b4a10")
val DATECS_V2_CHARACTERISTIC_RX: UUID = UUID.fromString("a1f00003-5c3e-4d2b-9e71-0c6d2f8b4a10")
val DATECS_V2_CHARACTERISTIC_PW: UUID = UUID.fromString("a1f00004-5c3e-4d2b-9e71-0c6d2f8b4a10")
val DATECS_V2_CHARACTERISTIC_CN: UUID = UUID.fromString("a1f00005-5c3e-4d2b-9e71-0c6d2f8b4a10")

/**
 * Crone frames in containers over a BLE reader's GATT service. The power link (PW, CN) stays open
 * while the reader sleeps; the data link (RX, TX) opens when it reports power on.
 */
interface ReaderV2Transport {
    // Fully qualified because the nested State class below shadows the commons State name inside
    // this interface.
    val state: com.zalsavel.android.commons.state.State<State>

    // Returns nothing, so a caller learns whether a command took effect only from later values of
    // state.
    fun command(command: Command)

    sealed class Command {
        class Connect(val name: String, val peripheral: Peripheral) : Command() {
            /**
             * Prints only the peripheral's address, so the reader's name stays out of logs.
             */
            override fun toString() = "Connect(${peripheral.address})"
        }

        object Disconnect : Command() {
            override fun toString() = "Disconnect"
        }

        class Send(val command: CroneCommand, val hasResponse: Boolean) : Command() {
            /**
             * Logging this prints the whole CroneCommand, whose own toString includes the frame's
             * data bytes in hex.
             */
            override fun toString() = "Send($command, $hasResponse)"
        }

        class Encrypt(val encryption: ChannelEncryption) : Command() {
            /**
             * Keeps the encryption object out of logs.
             */
            override fun toString() = "Encrypt"
        }

        class WakeUp(val data: ByteArray) : Command() {
            /**
             * Leaves the wake-up bytes out of logs, just as WakingUp's toString leaves out its
             * command bytes.
             */
            override fun toString() = "WakeUp"
        }
    }

    // PW is only read, while CN is both read and written, so the power link needs two readers and
    // one writer.
    class PwConnection(
        val pwReader: CharacteristicValueReader,
        val cnReader: CharacteristicValueReader,
        val cnWriter: CharacteristicValueWriter
    )

    // RX is read through the container assembler, which yields whole containers, while TX takes
    // raw container bytes from a plain writer.
    class RxConnection(val rxReader: CroneCommandReaderV2, val txWriter: CharacteristicValueWriter)

    interface TransportStateWithPwConnection {
        val name: String
        val peripheral: Peripheral
        val pwConnection: PwConnection
    }

    // Because this extends TransportStateWithPwConnection, no state type can hold a data link
    // without the power link.
    interface TransportStateWithRxConnection : TransportStateWithPwConnection {
        val rxConnection: RxConnection
    }

    interface TransportStateWithEncryption {
        /**
         * Nullable here, since Encrypted has a key but Sent, Received, NotSent and Timeout may
         * not.
         */
        val encryption: ChannelEncryption?
    }

    // An abstract class rather than a sealed one, so a when over these states cannot be exhaustive
    // and needs an else branch.
    abstract class State {
        object Disconnected : State() {
            override fun toString() = "Disconnected"
        }

        object CancellingConnectionAttempt : State() {
            override fun toString() = "CancellingConnectionAttempt"
        }

        /**
         * Has no pwConnection yet, so it does not implement TransportStateWithPwConnection.
         */
        class ConnectingToPw(val name: String, val peripheral: Peripheral) : State() {
            override fun toString() = "ConnectingToPw"
        }

        class ConnectedToPw(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: PwConnection
        ) : State(), TransportStateWithPwConnection {
            override fun toString() = "ConnectedToPw"
        }

        class AwaitingForPower(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: PwConnection,
            val cnValue: ByteArray?
        ) : State(), TransportStateWithPwConnection {
            override fun toString() = "AwaitingForPower"
        }

        /**
         * command: the wake-up bytes written to CN.
         */
        class WakingUp(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: PwConnection,
            val cnValue: ByteArray?,
            val command: ByteArray
        ) : State(), TransportStateWithPwConnection {
            override fun toString() = "WakingUp"
        }

        class ConnectingToRx(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: PwConnection
        ) : State(), TransportStateWithPwConnection {
            override fun toString() = "ConnectingToRx"
        }

        /**
         * The first state that holds both links. It has no encryption member, so frames sent from
         * here go in plain containers.
         */
        class ConnectedToRx(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: PwConnection,
            override val rxConnection: RxConnection
        ) : State(), TransportStateWithRxConnection {
            override fun toString() = "ConnectedToRx"
        }

        /**
         * The only state where the channel key is non-null.
         */
        class Encrypted(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: PwConnection,
            override val rxConnection: RxConnection,
            override val encryption: ChannelEncryption
        ) : State(), TransportStateWithRxConnection, TransportStateWithEncryption {
            override fun toString() = "Encrypted"
        }

        /**
         * encryption may be null, so a Sent state can stand for a frame in a plain container as
         * well as an encrypted one.
         */
        class Sent(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: PwConnection,
            override val rxConnection: RxConnection,
            override val encryption: ChannelEncryption?,
            val command: CroneCommand,
            val waitForResponse: Boolean
        ) : State(), TransportStateWithRxConnection, TransportStateWithEncryption {
            override fun toString() = "Sent($command)"
        }

        /**
         * command is nullable, so a response can be reported with no request behind it, as with an
         * event the reader sends on its own.
         */
        class Received(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: PwConnection,
            override val rxConnection: RxConnection,
            override val encryption: ChannelEncryption?,
            val command: CroneCommand?,
            val response: CroneCommand
        ) : State(), TransportStateWithRxConnection, TransportStateWithEncryption {
            override fun toString() = "Received($response)"
        }

        /**
         * Holds the frame that could not be written, so a caller can tell which request failed.
         */
        class NotSent(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: PwConnection,
            override val rxConnection: RxConnection,
            override val encryption: ChannelEncryption?,
            val command: CroneCommand
        ) : State(), TransportStateWithRxConnection, TransportStateWithEncryption {
            override fun toString() = "NotSent($command)"
        }

        /**
         * Holds the frame whose answer never came.
         */
        class Timeout(
            override val name: String,
            override val peripheral: Peripheral,
            override val pwConnection: PwConnection,
            override val rxConnection: RxConnection,
            override val encryption: ChannelEncryption?,
            val command: CroneCommand
        ) : State(), TransportStateWithRxConnection, TransportStateWithEncryption {
            override fun toString() = "Timeout($command)"
        }

        /**
         * pwConnection is null once the power link is gone too.
         */
        class DisconnectingFromRx(val pwConnection: PwConnection?, val rxConnection: RxConnection) : State() {
            override fun toString() = "DisconnectingFromRx"
        }

        /**
         * Holds only the power link. No rxConnection is left to close in this state.
         */
        class DisconnectingFromPw(val pwConnection: PwConnection) : State() {
            override fun toString() = "DisconnectingFromPw"
        }
    }
}
