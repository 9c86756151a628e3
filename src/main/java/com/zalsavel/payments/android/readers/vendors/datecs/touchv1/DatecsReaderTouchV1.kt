/*
 * Adapts the terminal's built-in reader to DatecsReaderBase. A transport observer registered on
 * the events loop turns each transport state into a link callback of the base class. The base
 * class's outgoing calls, connectLink, disconnectLink and send, become transport Commands. Reader
 * state changes pass through mutate, which forwards them to the base class and switches the
 * barcode scanner on when the reader becomes ready.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderWithAccessibilitySupport
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderBase
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReaderCommand
import com.zalsavel.payments.android.readers.vendors.datecs.InitialState
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand

/**
 * The terminal's built-in reader, on the pinpad socket. It offers the terminal's accessibility
 * modes and turns its barcode scanner on once ready.
 */
internal class DatecsReaderTouchV1(
    name: String,
    private val modes: () -> List<AccessibilityModeType>,
    @Suppress("unused") private val configurations: (AccessibilityModeType) -> List<AccessibilityModeConfig>,
    loop: EventsLoop,
    private val transport: ReaderTouchV1Transport
) : DatecsReaderBase(name, cardReaderInfo(DatecsReaderTouchV1Info(name, name, true)), loop), ReaderWithAccessibilitySupport {

    /**
     * Transitions run through DatecsReaderTouchV1StateMutator, which receives this reader.
     */
    override val state: MutableState<ReaderState> = MutableState.create(InitialState, DatecsReaderTouchV1StateMutator(this))

    /**
     * Ready reports the link as up before calling onLinkIdle. Timeout and NotSent both count as a
     * failed request, and every other transport state is ignored.
     */
    private val transportObserver = StateObserver<ReaderTouchV1Transport.State> { transportState ->
        when (transportState) {
            is ReaderTouchV1Transport.State.Ready -> {
                onLink(DatecsReaderBase.LinkEvent.Up)
                onLinkIdle()
            }
            is ReaderTouchV1Transport.State.Received -> onLinkReceived(transportState.command, transportState.response)
            is ReaderTouchV1Transport.State.Timeout, is ReaderTouchV1Transport.State.NotSent -> onLinkRequestFailed()
            is ReaderTouchV1Transport.State.Disconnected -> onLink(DatecsReaderBase.LinkEvent.Down)
            is ReaderTouchV1Transport.State.Invalid -> onLink(DatecsReaderBase.LinkEvent.Invalid)
            else -> Unit
        }
    }

    init {
        // Runs after the property initializers above, so transportObserver is already set when it
        // is registered.
        transport.state.addObserver(transportObserver, loop)
    }

    override fun modes(): List<AccessibilityModeType> = modes.invoke()

    internal fun mutate(from: ReaderState, to: ReaderState) {
        onTransition(from, to)
        // Only a move from a non-Ready state into Ready sends the command, so Ready-to-Ready
        // transitions do not enable the scanner again.
        if (to is ReaderState.Ready && from !is ReaderState.Ready) command(DatecsReaderCommand.EnableBarcodeScanner)
    }

    override fun connectLink() = transport.command(ReaderTouchV1Transport.Command.Connect)

    override fun disconnectLink() = transport.command(ReaderTouchV1Transport.Command.Disconnect)

    /**
     * hasResponse goes to the transport unchanged.
     */
    override fun send(command: CroneCommand, hasResponse: Boolean) =
        transport.command(ReaderTouchV1Transport.Command.Send(command, hasResponse))
}
