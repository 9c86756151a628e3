/*
 * Runs a Datecs reader over a BLE transport, in the same way as the classic reader, but with more
 * link steps. Once the transport is connected to the receive side it reports NeedsKey, the base
 * answers through encryptLink, and only the Encrypted state counts as the link being up. The
 * transport can also report that the reader is waiting for power, with a challenge value passed on
 * as Asleep; the base wakes it through wakeLink. Each time the state enters Ready,
 * DatecsV2CrashHub is told the reader's tag.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import android.bluetooth.BluetoothDevice
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.storage.ChannelEncryption
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand

/**
 * A BLE reader; the tag is its Bluetooth address. Its channel is encrypted with the key agreed at
 * pairing, and it sleeps to save power until it is woken.
 */
internal class DatecsReaderV2(
    private val bluetooth: Bluetooth,
    tag: String,
    private val info: CardReaderInfo,
    private val transport: ReaderV2Transport,
    loop: EventsLoop
) : DatecsReaderBase(tag, info, loop) {

    override val state: MutableState<ReaderState> = MutableState.create(InitialState, DatecsReaderV2StateMutator(this))

    /**
     * Connecting to the receive side is not yet link up; the key must be supplied and the channel
     * encrypted first.
     */
    private val transportObserver = StateObserver<ReaderV2Transport.State> { transportState ->
        when (transportState) {
            is ReaderV2Transport.State.ConnectedToRx -> onLink(DatecsReaderBase.LinkEvent.NeedsKey)
            is ReaderV2Transport.State.Encrypted -> {
                // Up comes before onLinkIdle, as in the classic reader, but only after encryption
                // has finished.
                onLink(DatecsReaderBase.LinkEvent.Up)
                onLinkIdle()
            }
            is ReaderV2Transport.State.Received -> onLinkReceived(transportState.command, transportState.response)
            is ReaderV2Transport.State.Timeout, is ReaderV2Transport.State.NotSent -> onLinkRequestFailed()
            is ReaderV2Transport.State.AwaitingForPower -> onLink(DatecsReaderBase.LinkEvent.Asleep(transportState.cnValue))
            is ReaderV2Transport.State.DisconnectingFromRx -> if (transportState.pwConnection != null) onLink(DatecsReaderBase.LinkEvent.FallingAsleep)
            is ReaderV2Transport.State.Disconnected -> onLink(DatecsReaderBase.LinkEvent.Down)
            else -> Unit
        }
    }

    init {
        // The observer property is set above this block, so it is non-null when registered, and it
        // runs on the reader loop.
        transport.state.addObserver(transportObserver, loop)
    }

    /**
     * The base handles the transition first. Then entering Ready from any other state tells the
     * crash hub. A with() copy from Ready to Ready, for example on a stats update, does not tell
     * it again.
     */
    internal fun mutate(from: ReaderState, to: ReaderState) {
        onTransition(from, to)
        if (to is ReadyState && from !is ReadyState) DatecsV2CrashHub.onReaderReady(tag)
    }

    override fun connectLink() {
        loop.post {
            try {
                // Looks up the tag as an LE device, where the classic reader asks for a classic
                // one.
                transport.command(ReaderV2Transport.Command.Connect(info.name, bluetooth.peripheral(tag, BluetoothDevice.DEVICE_TYPE_LE)))
            } catch (e: RuntimeException) {
                logger.e("Can't connect", e)
                onLink(DatecsReaderBase.LinkEvent.Down)
            }
        }
    }

    override fun disconnectLink() = transport.command(ReaderV2Transport.Command.Disconnect)

    override fun send(command: CroneCommand, hasResponse: Boolean) =
        transport.command(ReaderV2Transport.Command.Send(command, hasResponse))

    /**
     * Hands the channel key to the transport, in answer to the NeedsKey link event.
     */
    override fun encryptLink(encryption: ChannelEncryption) = transport.command(ReaderV2Transport.Command.Encrypt(encryption))

    /**
     * Passes the wake data as given to the transport.
     */
    override fun wakeLink(data: ByteArray) = transport.command(ReaderV2Transport.Command.WakeUp(data))

    companion object {
        // Builds a reader with a new ReaderV2TransportImpl for the tag, on the shared
        // EventsLoop.readers.
        fun create(bluetooth: Bluetooth, tag: String, info: CardReaderInfo): DatecsReaderBase =
            DatecsReaderV2(bluetooth, tag, info, ReaderV2TransportImpl(tag), EventsLoop.readers)
    }
}
