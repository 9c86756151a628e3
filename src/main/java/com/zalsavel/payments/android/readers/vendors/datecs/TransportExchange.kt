package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toDeviceInfo
import java.io.IOException
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit

/**
 * Lets a pairing thread talk to a transport step by step: wait for a state, send a command and
 * wait for its answer or an event.
 */
internal class TransportExchange<T : Any>(
    private val state: com.zalsavel.android.commons.state.State<T>,
    loop: EventsLoop
) {
    private val states = LinkedBlockingQueue<T>()
    private val observer = StateObserver<T> { states.add(it) }
    private var sequence = 0

    init {
        state.addObserver(observer, loop)
    }

    fun close() = state.removeObserver(observer)

    /**
     * The first state that test takes, skipping the others; null on timeout or when stop is true.
     */
    fun await(timeoutSeconds: Long, stop: () -> Boolean = { false }, test: (T) -> Boolean): T? {
        val deadline = System.nanoTime() + TimeUnit.SECONDS.toNanos(timeoutSeconds)
        while (!stop()) {
            val left = deadline - System.nanoTime()
            if (left <= 0) return null
            val next = states.poll(minOf(left, TimeUnit.MILLISECONDS.toNanos(POLL_MILLIS)), TimeUnit.NANOSECONDS) ?: continue
            if (test(next)) return next
        }
        return null
    }

    fun nextSequence(): Short {
        sequence = sequence % 255 + 1
        return sequence.toShort()
    }

    /**
     * Sends through send and returns the reader's answer, matched by sequence, or its event with
     * the given id.
     */
    fun request(
        command: ReaderCommand,
        send: (CroneCommand) -> Unit,
        received: (T) -> CroneCommand?,
        timeoutSeconds: Long = REQUEST_TIMEOUT_SECONDS,
        stop: () -> Boolean = { false }
    ): CroneCommand {
        val frame = command.toCroneCommand(nextSequence())
        send(frame)
        var answer: CroneCommand? = null
        await(timeoutSeconds, stop) { s ->
            received(s)?.takeIf { it.sequence == frame.sequence && !it.isEvent }?.also { answer = it } != null
        }
        return answer ?: throw IOException("No answer to $command")
    }

    companion object {
        const val REQUEST_TIMEOUT_SECONDS = 10L
        private const val POLL_MILLIS = 100L
    }
}

/**
 * The paired reader's info from its answer to the device info request; null when it lacks the
 * serial, capabilities or software.
 */
internal fun CroneCommand.toCardReaderInfo(model: ReaderModel, name: String, color: ReaderColor): CardReaderInfo? {
    val device = toDeviceInfo()
    return CardReaderInfo(
        model = model,
        name = name,
        color = color,
        serial = device.serialNumber ?: return null,
        capabilities = device.capabilities ?: return null,
        software = device.readerSoftwareInfo ?: return null
    )
}
