/*
 * Runs a Datecs reader over a classic Bluetooth transport. It owns a MutableState that starts at
 * InitialState and is changed through DatecsReaderV1StateMutator, and it turns the transport's
 * states into the link events of DatecsReaderBase. Connect, disconnect and send requests from the
 * base go to the transport as commands. Replies, timeouts and link changes come back through the
 * observer on the events loop.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import android.bluetooth.BluetoothDevice
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand

/**
 * A classic Bluetooth reader on its serial port; the tag is its Bluetooth address.
 */
internal class DatecsReaderV1(
    private val bluetooth: Bluetooth,
    tag: String,
    private val info: CardReaderInfo,
    private val transport: ReaderV1Transport,
    loop: EventsLoop
) : DatecsReaderBase(tag, info, loop) {

    /**
     * The mutator is given this reader when the state is created.
     */
    override val state: MutableState<ReaderState> = MutableState.create(InitialState, DatecsReaderV1StateMutator(this))

    /**
     * Timeout and NotSent are both reported as a failed request, and transport states not listed
     * are ignored.
     */
    private val transportObserver = StateObserver<ReaderV1Transport.State> { transportState ->
        when (transportState) {
            is ReaderV1Transport.State.Ready -> {
                // Up is reported before onLinkIdle, so the base knows the link exists before it is
                // told the link is free for a request.
                onLink(DatecsReaderBase.LinkEvent.Up)
                onLinkIdle()
            }
            is ReaderV1Transport.State.Received -> onLinkReceived(transportState.command, transportState.response)
            is ReaderV1Transport.State.Timeout, is ReaderV1Transport.State.NotSent -> onLinkRequestFailed()
            is ReaderV1Transport.State.Disconnected -> onLink(DatecsReaderBase.LinkEvent.Down)
            is ReaderV1Transport.State.Invalid -> onLink(DatecsReaderBase.LinkEvent.Invalid)
            else -> Unit
        }
    }

    init {
        // Kotlin runs initialisers in the order they are written, so transportObserver is already
        // set here. The observer runs on the same loop that connectLink posts to.
        transport.state.addObserver(transportObserver, loop)
    }

    /**
     * Forwards a state change to the base's onTransition with nothing added, unlike the BLE
     * reader.
     */
    internal fun mutate(from: ReaderState, to: ReaderState) = onTransition(from, to)

    override fun connectLink() {
        // The connect is posted to the loop. Any RuntimeException from looking up the peripheral
        // or issuing the command is logged and reported as link Down, so the reader ends up
        // disconnected rather than stopping the loop.
        loop.post {
            try {
                transport.command(ReaderV1Transport.Command.Connect(info.name, bluetooth.peripheral(tag, BluetoothDevice.DEVICE_TYPE_CLASSIC)))
            } catch (e: RuntimeException) {
                logger.e("Can't connect", e)
                onLink(DatecsReaderBase.LinkEvent.Down)
            }
        }
    }

    /**
     * Unlike connectLink, this command is issued on the caller's thread, not posted.
     */
    override fun disconnectLink() = transport.command(ReaderV1Transport.Command.Disconnect)

    override fun send(command: CroneCommand, hasResponse: Boolean) =
        transport.command(ReaderV1Transport.Command.Send(command, hasResponse))

    companion object {
        // Builds a reader with a new ReaderV1TransportImpl for the tag, on the shared
        // EventsLoop.readers.
        fun create(bluetooth: Bluetooth, tag: String, info: CardReaderInfo): DatecsReaderBase =
            DatecsReaderV1(bluetooth, tag, info, ReaderV1TransportImpl(tag), EventsLoop.readers)
    }
}
