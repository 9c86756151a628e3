/*
 * Runs a Bluetooth card-reader link as a reducer state machine. App commands and reader-thread
 * events become Action values, reduce computes the next ReaderV2Transport.State, and mutate,
 * handed to the state holder, gets each old and new state and performs the side effects. Entering
 * ConnectingToPw starts a thread that opens the CN and PW characteristics and turns each one-byte
 * PW value into PowerInfo. Byte 0x31 leads to ConnectingToRx, whose thread opens TX and RX and
 * feeds every response back as Response. A request goes from ConnectedToRx or Encrypted to Sent,
 * then to Received, Timeout or NotSent, and returns to idle through Ready. Actions from app
 * commands and from mutate are posted to the events loop, while the reader threads call action
 * directly; once a characteristic handle is stored in a state, mutate closes it on the teardown
 * transitions.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.bluetooth.StreamableCharacteristic
import com.zalsavel.payments.android.bluetooth.WritableCharacteristic
import com.zalsavel.payments.android.core.DataChunk
import com.zalsavel.payments.android.readers.storage.ChannelEncryption
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommandReaderV2
import com.zalsavel.payments.android.readers.vendors.datecs.crone.DecryptedResponseContainer
import com.zalsavel.payments.android.readers.vendors.datecs.crone.EncryptedResponseContainer
import com.zalsavel.payments.android.readers.vendors.datecs.crone.PlainResponseContainer
import com.zalsavel.payments.android.readers.vendors.datecs.crone.ResponseContainer
import java.io.IOException
import java.util.concurrent.TimeUnit

/**
 * The tag names the logger, and it is also the key passed to loop.schedule and loop.cancel for the
 * response timer. So two transports that share a tag and a loop would share that key.
 */
class ReaderV2TransportImpl(
    private val tag: String,
    private val loop: EventsLoop = EventsLoop.transport,
    private val platformClock: PlatformClock = Platform.clock
) : ReaderV2Transport {

    private val logger = Log.datecsReaderV2Transport[tag]

    /**
     * Starts in Disconnected. mutate is passed as the change callback, so every transition
     * produced by action() goes through mutate's side effects.
     */
    private val _state =
        MutableState.create<ReaderV2Transport.State>(ReaderV2Transport.State.Disconnected, ::mutate)

    /**
     * Inputs to reduce. They come from app commands (posted), from mutate's follow-ups (posted)
     * and from the two reader threads (applied directly). The toString overrides keep log lines
     * short by leaving out payloads such as byte arrays and connection handles.
     */
    internal sealed class Action {

        // Built from the Connect command. Only Disconnected accepts it; every other state ignores
        // it.
        class ConnectToPw(val name: String, val peripheral: Peripheral) : Action() {
            override fun toString() = "ConnectToPw"
        }

        // Sent by the power-state thread with the handles it opened. It is stored as a
        // PwConnection only when the state is ConnectingToPw.
        class ConnectedToPw(
            val pwReader: CharacteristicValueReader,
            val cnReader: CharacteristicValueReader,
            val cnWriter: CharacteristicValueWriter
        ) : Action() {
            override fun toString() = "ConnectedToPw"
        }

        // Issued by the power-state thread as its last step, however its PW stream ended.
        object DisconnectFromPw : Action() {
            override fun toString() = "DisconnectFromPw"
        }

        // Sent by the RX thread once both TX and RX are open. It is accepted only in
        // ConnectingToRx.
        class ConnectedToRx(val reader: CroneCommandReaderV2, val writer: CharacteristicValueWriter) : Action() {
            override fun toString() = "ConnectedToRx"
        }

        // Issued by the RX thread as its last step, after reading ends or opening fails.
        object DisconnectFromRx : Action() {
            override fun toString() = "DisconnectFromRx"
        }

        class SetEncryption(val encryption: ChannelEncryption) : Action() {
            override fun toString() = "SetEncryption"
        }

        // info is one byte read from PW. cnValue is the CN value read once when the power thread
        // started, and it is passed along unchanged with every PowerInfo.
        class PowerInfo(val info: Byte, val cnValue: ByteArray?) : Action() {
            override fun toString() = "PowerInfo"
        }

        class Request(val command: CroneCommand, val waitForResponse: Boolean) : Action() {
            override fun toString() = "Request(${command.command}, $waitForResponse)"
        }

        class Response(val response: ResponseContainer) : Action() {
            override fun toString() = "Response"
        }

        // Carries the exact command instance the timer was armed for. reduce compares it by
        // identity, so a timer left over from an earlier command changes nothing.
        class Timeout(val command: CroneCommand) : Action() {
            override fun toString() = "Timeout"
        }

        // Posted by mutate when writing the request to TX throws IOException.
        object RequestFail : Action() {
            override fun toString() = "RequestFail"
        }

        // command is compared by identity with the Sent command or the Received response. Timeout
        // and NotSent post it with null, and reduce ignores the payload in those two states.
        class Ready(val command: CroneCommand?) : Action() {
            override fun toString() = "Ready"
        }

        // Posted when a Received response's sequence differs from the pending command's. It
        // returns the state to Sent for the same command without writing again.
        class ListenFor(val command: CroneCommand, val response: CroneCommand) : Action() {
            override fun toString() = "ListenFor"
        }

        // data is written as is to the CN characteristic by mutate on entering WakingUp.
        class WakeUp(val data: ByteArray) : Action() {
            override fun toString() = "WakeUp"
        }

        // Posted after the wake-up write succeeds, so WakingUp returns to AwaitingForPower.
        object ListenForPw : Action() {
            override fun toString() = "ListenForPw"
        }

        object Disconnect : Action() {
            override fun toString() = "Disconnect"
        }
    }

    /**
     * Applies reduce atomically through _state.update. The reader threads test its Boolean result
     * to decide whether to keep the handles they opened or close them.
     */
    private fun action(action: Action) = _state.update { current ->
        reduce(current, action).also {
            logger.d("State: $current -> $it Action: $action",)
        }
    }

    /**
     * Read-only view of the same holder; only action() changes it.
     */
    override val state: com.zalsavel.android.commons.state.State<ReaderV2Transport.State>
        get() = _state

    /**
     * Runs on the thread mutate starts on entering ConnectingToRx. It opens TX as a writer and RX
     * as a CroneCommandReaderV2, hands both to the state, then reads until RX returns null or
     * throws. id is the wall-clock value used in the thread name and in the logs.
     */
    private fun doReadData(peripheral: Peripheral, id: Long) {

        logger.d("Starting RX reader thread ($id)",)

        // Declared outside the try so that the catch block and the checks after it can see what
        // was opened.
        var txWriter: CharacteristicValueWriter? = null
        var rxReader: CroneCommandReaderV2? = null

        try {
            // If the service is missing, both stay null and the thread goes straight to
            // DisconnectFromRx.
            val service = peripheral.services.firstOrNull { it.uuid == DATECS_V2_MAIN_SERVICE_UUID }

            if (service != null) {
                // The as? casts turn a characteristic of the wrong kind into null rather than an
                // exception.
                txWriter = (service.characteristics.firstOrNull { it.uuid == DATECS_V2_CHARACTERISTIC_TX } as? WritableCharacteristic)?.newWriter()
                rxReader = (service.characteristics.firstOrNull { it.uuid == DATECS_V2_CHARACTERISTIC_RX } as? StreamableCharacteristic)?.newReader()?.let(
                    ::CroneCommandReaderV2
                )
            }
        } catch (e: Exception) {
            // Only IOException and SecurityException count as failing to open. Anything else is
            // rethrown, and the thread then ends without reaching DisconnectFromRx.
            when (e) {
                is IOException,
                is SecurityException -> {
                    logger.e("Can't open RX or TX characteristic", e)
                    txWriter?.close()
                    txWriter = null
                    rxReader = null
                }
                else -> throw e
            }
        }

        // Both handles must be present. If only TX opened, it is closed at the else branch below.
        if (txWriter != null) {
            if (rxReader != null) {
                logger.d("Connections to RX and TX are established")

                // ConnectedToRx changes the state only from ConnectingToRx. If the action is not
                // applied, the handles are never stored in a state, so this thread closes them
                // itself.
                if (action(Action.ConnectedToRx(rxReader, txWriter))) {

                    try {
                        // The sequence ends at the first null from read(). Each response is
                        // reduced on this thread right away, not posted, so responses are applied
                        // in the order they were read.
                        generateSequence { rxReader.read() }.map { Action.Response(it) }.forEach { action(it) }
                    } catch (e: IOException) {
                        logger.e("Error while reading from RX", e)
                    }
                } else {
                    logger.d("Reader is in wrong state. Closing RX and TX characteristics")
                    rxReader.close()
                    txWriter.close()
                }
            } else {
                // RX could not be opened, so the TX writer opened a moment earlier is closed here.
                txWriter.close()
            }
        }

        logger.d("Stopping RX reader thread ($id)")
        // Reached after a normal end, a read IOException or a failed open. From ConnectingToRx
        // this returns to ConnectedToPw, and from a state holding RX it leads to
        // DisconnectingFromPw.
        action(Action.DisconnectFromRx)
    }

    /**
     * Runs on the thread mutate starts on entering ConnectingToPw. It reads CN once, opens a CN
     * writer and a PW reader, hands all three to the state, then turns each PW value into
     * PowerInfo until read returns null.
     */
    private fun doReadPowerState(peripheral: Peripheral, id: Long) {

        logger.d("Starting power state reader thread ($id)")

        // A var outside the try so that the catch block can close it if a later step throws.
        var cnReader: CharacteristicValueReader? = null

        try {
            peripheral.services.firstOrNull { it.uuid == DATECS_V2_MAIN_SERVICE_UUID }?.let { service ->
                service.characteristics.firstOrNull { it.uuid == DATECS_V2_CHARACTERISTIC_CN }?.let { cn ->

                    cnReader = (cn as? StreamableCharacteristic)?.newReader()
                    // The first CN value is read once here. It travels in every PowerInfo and ends
                    // up stored in AwaitingForPower and WakingUp.
                    val cnValue = cnReader?.read()?.copyOfRange()

                    val cnWriter = (cn as? WritableCharacteristic)?.newWriter()

                    // If any of the three CN pieces is missing, what did open is closed.
                    // return@let leaves only the CN let, so the thread still logs and issues
                    // DisconnectFromPw.
                    if (cnValue == null || cnReader == null || cnWriter == null) {
                        cnReader?.close()
                        cnWriter?.close()

                        logger.e("Can't get CN characteristic value")
                        return@let
                    }

                    // The ?: run branch runs when PW is absent and also when PW is not streamable,
                    // because the let then yields null. In both cases it closes the CN handles.
                    service.characteristics.firstOrNull { it.uuid == DATECS_V2_CHARACTERISTIC_PW }?.let { pw ->
                        (pw as? StreamableCharacteristic)?.newReader()?.use { pwReader ->

                            logger.d("Connection to PW is established")

                            // cnReader was checked non-null above. The !! is there because a
                            // captured var cannot be smart-cast inside the lambda.
                            if (action(Action.ConnectedToPw(pwReader, cnReader!!, cnWriter))) {
                                // PW values whose size is not 1 are logged and dropped. use closes
                                // pwReader when the stream ends, while the CN handles stay in the
                                // state's PwConnection for mutate to close.
                                generateSequence { pwReader.read() }
                                    .map { logger.d("New power info: $it"); it }
                                    .filter { it.size == 1 }
                                    .map { Action.PowerInfo(it[0], cnValue) }
                                    .forEach { action(it) }
                            } else {
                                // The state did not accept ConnectedToPw, so none of these handles
                                // belongs to a state and all three are closed here.
                                pwReader.close()
                                cnReader?.close()
                                cnWriter.close()
                            }
                        }
                    } ?: run {
                        cnReader?.close()
                        cnWriter.close()
                    }
                }
            }
        } catch (e: Exception) {
            // IOException or SecurityException from opening or reading ends the stream. Only
            // cnReader is closed here, and other exceptions propagate.
            when (e) {
                is IOException,
                is SecurityException -> {
                    logger.e("PW characteristic closed", e)
                    cnReader?.close()
                }
                else -> throw e
            }
        }

        logger.d("Finishing power state reader thread ($id)")
        // Sent on every non-throwing exit. From ConnectingToPw, CancellingConnectionAttempt or
        // DisconnectingFromPw it reaches Disconnected; from a state holding RX it starts
        // DisconnectingFromRx with no PW connection.
        action(Action.DisconnectFromPw)
    }

    /**
     * Queues the action on the loop instead of reducing it now. mutate uses this for follow-ups,
     * so they are reduced after the transition that caused them.
     */
    private fun post(action: Action) = loop.post {
        action(action)
    }

    /**
     * Maps each app command to exactly one action and posts it, so the call returns before any
     * state change.
     */
    override fun command(command: ReaderV2Transport.Command) {
        logger.d("Scheduling command $command",)

        post(
            when (command) {
                is ReaderV2Transport.Command.Connect -> Action.ConnectToPw(command.name, command.peripheral)
                is ReaderV2Transport.Command.Disconnect -> Action.Disconnect
                is ReaderV2Transport.Command.Send -> Action.Request(command.command, command.hasResponse)
                is ReaderV2Transport.Command.Encrypt -> Action.SetEncryption(command.encryption)
                is ReaderV2Transport.Command.WakeUp -> Action.WakeUp(command.data)
            }
        )
    }

    /**
     * Side effects of a transition, chosen by the new state and, where it matters, the old one. It
     * starts the reader threads, writes requests and wake-up data, arms or cancels the timer, and
     * closes the handles that leave the state.
     */
    internal fun mutate(old: ReaderV2Transport.State, state: ReaderV2Transport.State) {
        when (state) {
            is ReaderV2Transport.State.ConnectingToPw -> {
                // Re-entering ConnectingToPw would start a second power monitor on the same
                // peripheral, so that transition is rejected.
                if (old is ReaderV2Transport.State.ConnectingToPw) throw AssertionError("The state transition is not allowed")
                // Wall time read at the start. It names the thread and tags the thread's start and
                // stop logs.
                val id = platformClock.currentWallTime
                MonitoredThreads.thread("${state.name}-$id-pw-monitor") {
                    doReadPowerState(state.peripheral, id)
                }.start()
            }

            is ReaderV2Transport.State.ConnectingToRx -> {
                // Same guard for the RX reader thread: only one is started per entry into
                // ConnectingToRx.
                if (old is ReaderV2Transport.State.ConnectingToRx) throw AssertionError("The state transition is not allowed")
                val id = platformClock.currentWallTime
                MonitoredThreads.thread("${state.name}-$id-rx-reader") {
                    doReadData(state.peripheral, id)
                }.start()
            }

            is ReaderV2Transport.State.Sent -> {
                // Only a send that starts from ConnectedToRx, Encrypted or a dropped event's
                // Received writes to TX and arms the timer. A Sent re-entered from Received through
                // ListenFor writes nothing and schedules nothing, so the timer armed by the first
                // send stays pending for that command.
                if (old is ReaderV2Transport.State.ConnectedToRx || old is ReaderV2Transport.State.Encrypted ||
                    old is ReaderV2Transport.State.Received && old.command == null) {

                    logger.d("App -> Reader ${state.command}",)

                    try {
                        // state.encryption is null for a send that started from ConnectedToRx, and
                        // it is passed through as is.
                        state.command.encrypt(state.encryption, 0)
                            .write(state.rxConnection.txWriter)

                        // When a response is expected, a 10-second timer posts Timeout for this
                        // very command instance. Otherwise Ready(command) is posted, and Sent
                        // returns to ConnectedToRx or Encrypted.
                        if (state.waitForResponse) {
                            loop.schedule(tag, 10, TimeUnit.SECONDS) {
                                post(Action.Timeout(state.command))
                            }
                        } else {
                            post(Action.Ready(state.command))
                        }
                    } catch (e: IOException) {
                        // A TX write failure becomes RequestFail, giving Sent to NotSent. mutate
                        // then posts Ready(null), which returns the state to idle.
                        logger.e("Error sending data", e)
                        post(Action.RequestFail)
                    }
                }
            }

            is ReaderV2Transport.State.Received -> {
                // Received with no pending command is finished at once. With a pending command, a
                // matching sequence cancels the timer and finishes. For example, a pending
                // sequence 5 with a response of 9 posts ListenFor, while a response of 5 posts
                // Ready.
                when (val command = state.command) {
                    null -> post(Action.Ready(state.response))
                    else -> if (command.sequence == state.response.sequence) {
                        loop.cancel(tag)
                        post(Action.Ready(state.response))
                    } else {
                        // Goes back to Sent for the same command. Because old is then a Received
                        // that holds a command, the Sent branch above neither rewrites the request
                        // nor arms a new timer.
                        post(Action.ListenFor(command, state.response))
                    }
                }
            }

            is ReaderV2Transport.State.WakingUp -> {
                try {
                    // The wake-up bytes go to CN, not TX. A write failure tears the whole link
                    // down through Disconnect.
                    state.pwConnection.cnWriter.write(DataChunk.wrap(state.command))
                    post(Action.ListenForPw)
                } catch (e: IOException) {
                    logger.e("Error sending waking up sequence", e)
                    post(Action.Disconnect)
                }
            }

            is ReaderV2Transport.State.Timeout,
            is ReaderV2Transport.State.NotSent -> {
                // Both states end the request with no response, so Ready(null) returns them to
                // ConnectedToRx or Encrypted according to their encryption.
                post(Action.Ready(null))
            }

            is ReaderV2Transport.State.AwaitingForPower -> {
                // The RX side is no longer part of AwaitingForPower, so its reader and writer are
                // closed when leaving a state that held them.
                if (old is ReaderV2Transport.TransportStateWithRxConnection) {
                    old.rxConnection.rxReader.close()
                    old.rxConnection.txWriter.close()
                }
            }

            is ReaderV2Transport.State.DisconnectingFromRx -> {
                // Re-entry happens when DisconnectFromPw arrives during RX teardown. The new state
                // must have dropped the PW connection, and the old one's PW handles are closed
                // here because RX was already closed on the first entry.
                if (old is ReaderV2Transport.State.DisconnectingFromRx) {
                    if (state.pwConnection != null) throw AssertionError()
                    old.pwConnection?.run {
                        pwReader.close()
                        cnReader.close()
                        cnWriter.close()
                    }
                } else {
                    // On the first entry RX is closed. If the new state carries no PW connection,
                    // the old state's PW handles are closed as well, since no later step would
                    // close them.
                    state.rxConnection.rxReader.close()
                    state.rxConnection.txWriter.close()
                    if (state.pwConnection == null && old is ReaderV2Transport.TransportStateWithRxConnection) {
                        old.pwConnection.pwReader.close()
                        old.pwConnection.cnReader.close()
                        old.pwConnection.cnWriter.close()
                    }
                }
            }

            is ReaderV2Transport.State.Disconnected -> {
                // DisconnectingFromPw already closed the PW handles on entry. From any other state
                // that holds them, they are closed here.
                if (old !is ReaderV2Transport.State.DisconnectingFromPw && old is ReaderV2Transport.TransportStateWithPwConnection) {
                    old.pwConnection.pwReader.close()
                    old.pwConnection.cnReader.close()
                    old.pwConnection.cnWriter.close()
                }
            }

            is ReaderV2Transport.State.DisconnectingFromPw -> {
                // The PW handles are closed exactly once, on entry. A second entry would close
                // them again, so it is rejected.
                if (old is ReaderV2Transport.State.DisconnectingFromPw) throw AssertionError()
                state.pwConnection.pwReader.close()
                state.pwConnection.cnReader.close()
                state.pwConnection.cnWriter.close()
            }
        }
    }

    /**
     * Dispatches to the overload that matches each Action subclass. The when is an expression over
     * a sealed class, so a new Action subclass does not compile until it gets a branch here.
     */
    internal fun reduce(current: ReaderV2Transport.State, action: Action): ReaderV2Transport.State = when (action) {
        is Action.ConnectToPw -> reduce(current, action)
        is Action.ConnectedToPw -> reduce(current, action)
        is Action.DisconnectFromPw -> reduce(current, action)
        is Action.PowerInfo -> reduce(current, action)
        is Action.ConnectedToRx -> reduce(current, action)
        is Action.DisconnectFromRx -> reduce(current, action)
        is Action.SetEncryption -> reduce(current, action)
        is Action.Request -> reduce(current, action)
        is Action.Response -> reduce(current, action)
        is Action.Timeout -> reduce(current, action)
        is Action.RequestFail -> reduce(current, action)
        is Action.Ready -> reduce(current, action)
        is Action.ListenFor -> reduce(current, action)
        is Action.WakeUp -> reduce(current, action)
        is Action.ListenForPw -> reduce(current, action)
        is Action.Disconnect -> reduce(current, action)
    }

    /**
     * Only a fully disconnected transport starts connecting. A Connect in any other state is
     * dropped silently.
     */
    private fun reduce(
        current: ReaderV2Transport.State,
        pw: Action.ConnectToPw
    ): ReaderV2Transport.State = when (current) {
        is ReaderV2Transport.State.Disconnected -> ReaderV2Transport.State.ConnectingToPw(
            pw.name,
            pw.peripheral
        )
        else -> current
    }

    /**
     * Outside ConnectingToPw the handles are not stored, and action reports that to the power
     * thread, which then closes them.
     */
    private fun reduce(
        current: ReaderV2Transport.State,
        pw: Action.ConnectedToPw
    ): ReaderV2Transport.State = when (current) {
        is ReaderV2Transport.State.ConnectingToPw -> ReaderV2Transport.State.ConnectedToPw(
            current.name,
            current.peripheral,
            ReaderV2Transport.PwConnection(pw.pwReader, pw.cnReader, pw.cnWriter)
        )
        else -> current
    }

    /**
     * Ends the PW side. A state that still holds RX goes to DisconnectingFromRx with a null PW
     * connection, so mutate closes both sides and the later DisconnectFromRx leads to
     * Disconnected.
     */
    private fun reduce(
        current: ReaderV2Transport.State,
        pw: Action.DisconnectFromPw
    ): ReaderV2Transport.State = when {
        current is ReaderV2Transport.State.CancellingConnectionAttempt ->
            ReaderV2Transport.State.Disconnected

        current is ReaderV2Transport.State.ConnectingToPw ->
            ReaderV2Transport.State.Disconnected

        current is ReaderV2Transport.State.DisconnectingFromPw ->
            ReaderV2Transport.State.Disconnected

        // RX teardown already under way: only the PW connection is dropped. mutate's re-entry
        // branch then closes the old PW handles.
        current is ReaderV2Transport.State.DisconnectingFromRx ->
            ReaderV2Transport.State.DisconnectingFromRx(null, current.rxConnection)

        current is ReaderV2Transport.TransportStateWithRxConnection ->
            ReaderV2Transport.State.DisconnectingFromRx(null, current.rxConnection)

        // A state with PW but no RX has nothing left open once PW ends.
        current is ReaderV2Transport.TransportStateWithPwConnection ->
            ReaderV2Transport.State.Disconnected

        else -> throw UnsupportedAction(current, pw)
    }

    /**
     * Only bytes 0x31 and 0x30 are acted on; any other value leaves the state unchanged.
     */
    private fun reduce(
        current: ReaderV2Transport.State,
        info: Action.PowerInfo
    ): ReaderV2Transport.State {
        // A local var so that the when branches can smart-cast it and reassign it.
        var state = current

        when (info.info.toInt()) {
            // From ConnectedToPw or AwaitingForPower this starts ConnectingToRx, and mutate then
            // starts the RX thread. In other states the byte is ignored.
            0x31 -> {
                then@ when {
                    state is ReaderV2Transport.State.ConnectedToPw -> state =
                        ReaderV2Transport.State.ConnectingToRx(
                            state.name,
                            state.peripheral,
                            state.pwConnection
                        )

                    state is ReaderV2Transport.State.AwaitingForPower ->
                        state = ReaderV2Transport.State.ConnectingToRx(
                            state.name,
                            state.peripheral,
                            state.pwConnection
                        )
                }
            }
            0x30 -> {
                then@ when {
                    // Sent is checked before the general RX case, so a request in flight ends in
                    // RX teardown that keeps PW instead of waiting in AwaitingForPower.
                    state is ReaderV2Transport.State.Sent ->
                        state = ReaderV2Transport.State.DisconnectingFromRx(
                            state.pwConnection,
                            state.rxConnection
                        )
                    // Moves to AwaitingForPower and keeps the CN value, which WakingUp later
                    // needs.
                    state is ReaderV2Transport.State.ConnectedToPw ->
                        state = ReaderV2Transport.State.AwaitingForPower(
                            state.name,
                            state.peripheral,
                            state.pwConnection,
                            info.cnValue
                        )
                    state is ReaderV2Transport.TransportStateWithRxConnection ->
                        state = ReaderV2Transport.State.AwaitingForPower(
                            state.name,
                            state.peripheral,
                            state.pwConnection,
                            info.cnValue
                        )

                    // Repeated 0x30 while already awaiting changes nothing.
                    state is ReaderV2Transport.State.AwaitingForPower -> {}
                }
            }
        }

        return state
    }

    /**
     * RX handles are stored only while connecting to RX. In any other state they are left for the
     * RX thread to close.
     */
    private fun reduce(
        current: ReaderV2Transport.State,
        rx: Action.ConnectedToRx
    ): ReaderV2Transport.State = when (current) {
        is ReaderV2Transport.State.ConnectingToRx -> ReaderV2Transport.State.ConnectedToRx(
            current.name,
            current.peripheral,
            current.pwConnection,
            ReaderV2Transport.RxConnection(rx.reader, rx.writer)
        )
        else -> current
    }

    /**
     * The RX reader thread has ended. What follows depends on whether teardown was already under
     * way and whether PW is still connected.
     */
    private fun reduce(
        current: ReaderV2Transport.State,
        rx: Action.DisconnectFromRx
    ): ReaderV2Transport.State = when {
        // RX was never reached, so the state stays as it is.
        current is ReaderV2Transport.State.ConnectedToPw ->
            current
        // A null pwConnection means PW already ended, so nothing is left open. Otherwise PW
        // teardown follows.
        current is ReaderV2Transport.State.DisconnectingFromRx ->
            when {
                current.pwConnection == null ->
                    ReaderV2Transport.State.Disconnected
                else -> ReaderV2Transport.State.DisconnectingFromPw(current.pwConnection)
            }
        // RX ended on its own, for example through a read error, and the whole link is then taken
        // down through PW.
        current is ReaderV2Transport.TransportStateWithRxConnection ->
            ReaderV2Transport.State.DisconnectingFromPw(current.pwConnection)
        // RX failed to open. The state goes back to ConnectedToPw, where the next 0x31 byte starts
        // another RX attempt.
        current is ReaderV2Transport.State.ConnectingToRx ->
            ReaderV2Transport.State.ConnectedToPw(current.name, current.peripheral, current.pwConnection)
        else -> current
    }

    /**
     * Encryption is set only from plain ConnectedToRx. In Encrypted, Sent or any other state it is
     * ignored, and the request is dropped.
     */
    private fun reduce(
        current: ReaderV2Transport.State,
        encryption: Action.SetEncryption
    ): ReaderV2Transport.State = when (current) {
        is ReaderV2Transport.State.ConnectedToRx -> ReaderV2Transport.State.Encrypted(
            current.name,
            current.peripheral,
            current.pwConnection,
            current.rxConnection,
            encryption.encryption
        )
        else -> current
    }

    /**
     * Only one request can be in flight. Sent is not listed, so a second request before Ready
     * throws UnsupportedAction.
     */
    private fun reduce(
        current: ReaderV2Transport.State,
        request: Action.Request
    ): ReaderV2Transport.State = when (current) {
        is ReaderV2Transport.State.Encrypted -> {
            ReaderV2Transport.State.Sent(
                current.name,
                current.peripheral,
                current.pwConnection,
                current.rxConnection,
                current.encryption,
                request.command,
                request.waitForResponse
            )
        }

        is ReaderV2Transport.State.ConnectedToRx -> {
            // null encryption: the request is sent without the encryption set by SetEncryption.
            ReaderV2Transport.State.Sent(
                current.name,
                current.peripheral,
                current.pwConnection,
                current.rxConnection,
                null,
                request.command,
                request.waitForResponse
            )
        }

        // We receive an event instead of the expeced respose and this event arrive before an app
        // sends a new command, so we get rid of the event and jump to the Sent state
        is ReaderV2Transport.State.Received -> {
            // A Received that still waits for a command, or that holds a non-event response,
            // cannot take a new request.
            if (current.command == null && current.response.isEvent) {

                ReaderV2Transport.State.Sent(
                    current.name,
                    current.peripheral,
                    current.pwConnection,
                    current.rxConnection,
                    current.encryption,
                    request.command,
                    request.waitForResponse
                )
            } else throw UnsupportedAction(current, request)
        }

        // Response has not been arrived, however power has been disconnected
        is ReaderV2Transport.State.AwaitingForPower ->
            ReaderV2Transport.State.DisconnectingFromPw(current.pwConnection)

        is ReaderV2Transport.State.DisconnectingFromRx,
        is ReaderV2Transport.State.DisconnectingFromPw,
        is ReaderV2Transport.State.Disconnected,
        is ReaderV2Transport.State.ConnectedToPw -> current

        else -> throw UnsupportedAction(current, request)
    }

    /**
     * Checks run in this order: ignore during power loss and teardown, require an RX connection,
     * validate CRC and status, decode, then apply the per-state rules.
     */
    private fun reduce(
        current: ReaderV2Transport.State,
        response: Action.Response
    ): ReaderV2Transport.State {

        /**
         * When we receive a command without encryption we just check CRC and an error and
         * try to convert it into a [CroneCommand].
         */
        when (current) {
            is ReaderV2Transport.State.AwaitingForPower,
            is ReaderV2Transport.State.DisconnectingFromRx,
            is ReaderV2Transport.State.DisconnectingFromPw -> return current
            // From here on, current is known to hold RX and PW connections, which the teardown
            // states below use.
            !is ReaderV2Transport.TransportStateWithRxConnection -> throw AssertionError("Received command in unappropriated state")
        }

        // A bad CRC or a non-zero status does not fail just the pending request. It tears down RX
        // while keeping the PW connection.
        if (!response.response.isValid()) {
            logger.e("Invalid CRC in received container")
            return ReaderV2Transport.State.DisconnectingFromRx(
                current.pwConnection,
                current.rxConnection
            )
        } else if (response.response.status != 0) {
            logger.e("Unmanageable error received from peripheral ${response.response.status}")
            return ReaderV2Transport.State.DisconnectingFromRx(
                current.pwConnection,
                current.rxConnection
            )
        }

        // Plain containers decode directly. Encrypted ones require both a state type that carries
        // encryption and a non-null key; otherwise RX is torn down.
        val command = when (val transport = response.response) {
            is PlainResponseContainer -> transport.toCommand()

            is EncryptedResponseContainer -> {

                if (current !is ReaderV2Transport.TransportStateWithEncryption) {
                    logger.e("Encrypted command received while we don't have encrypted connection [${current.javaClass.simpleName}]")

                    return ReaderV2Transport.State.DisconnectingFromRx(
                        current.pwConnection,
                        current.rxConnection
                    )
                }

                val encryption = current.encryption
                if (encryption == null) {
                    logger.e("Encrypted command received while encryption is not set to current state [${current.javaClass.simpleName}]")

                    return ReaderV2Transport.State.DisconnectingFromRx(
                        current.pwConnection,
                        current.rxConnection
                    )
                }

                // Kept outside the try so that the crash report gets the decrypted container when
                // toCommand fails. It is still null when decrypt itself throws.
                var container: DecryptedResponseContainer? = null

                try {
                    container = transport.decrypt(encryption)
                    container.toCommand()
                } catch (e: ArrayIndexOutOfBoundsException) {
                    DatecsV2CrashHub.onArrayIndexOutOfBoundsException(tag, container)
                    return ReaderV2Transport.State.DisconnectingFromRx(
                        current.pwConnection,
                        current.rxConnection
                    )
                }

            }
            else -> throw AssertionError("Unsupported container type ${response.response.javaClass}")
        }

        logger.d("App <- Reader $command")

        // Takes the decoded command and chooses the next state from the current one. Responses
        // that fit no rule leave the state unchanged.
        fun applyResponseRules(current: ReaderV2Transport.State): ReaderV2Transport.State =

            when (current) {
                // We have sent the request and got the response
                is ReaderV2Transport.State.Sent -> {
                    then@ when {
                        // Events are let through while a request is pending. The command is kept
                        // in Received, so mutate can tell by sequence whether to finish (Ready) or
                        // go on waiting (ListenFor). A non-event response with another sequence is
                        // ignored and the timer keeps running. A command sent with no response
                        // is not kept, as nothing is awaited for it.
                        command.isEvent || current.command.sequence == command.sequence ->
                            ReaderV2Transport.State.Received(
                                current.name,
                                current.peripheral,
                                current.pwConnection,
                                current.rxConnection,
                                current.encryption,
                                current.command.takeIf { current.waitForResponse },
                                command
                            )
                        else -> current
                    }
                }

                // We had sent the request, got an event and now we got the response
                is ReaderV2Transport.State.Received -> {
                    // A Received is still waiting when it holds a command whose sequence its
                    // stored response did not match.
                    when {
                        command.isEvent -> {
                            // While still waiting, the event replaces the stored response and the
                            // command is kept. If the stored response had already matched, the
                            // command is dropped, so mutate finishes with Ready for the new event,
                            // and the earlier Ready no longer matches by identity.
                            if (current.command == null || current.command.sequence != current.response.sequence) {
                                ReaderV2Transport.State.Received(
                                    current.name,
                                    current.peripheral,
                                    current.pwConnection,
                                    current.rxConnection,
                                    current.encryption,
                                    current.command,
                                    command
                                )
                            } else {
                                ReaderV2Transport.State.Received(
                                    current.name,
                                    current.peripheral,
                                    current.pwConnection,
                                    current.rxConnection,
                                    current.encryption,
                                    null,
                                    command
                                )
                            }
                        }
                        // The awaited response arrived after an event: it replaces the event, and
                        // mutate sees the sequence match and finishes.
                        current.command != null && current.command.sequence == command.sequence -> {
                            ReaderV2Transport.State.Received(
                                current.name,
                                current.peripheral,
                                current.pwConnection,
                                current.rxConnection,
                                current.encryption,
                                current.command,
                                command
                            )
                        }
                        else -> current
                    }
                }

                is ReaderV2Transport.State.NotSent -> {
                    // The request was never written. Events are still delivered, but a response
                    // carrying the failed command's sequence tears down RX.
                    when {
                        command.isEvent ->
                            ReaderV2Transport.State.Received(
                                current.name,
                                current.peripheral,
                                current.pwConnection,
                                current.rxConnection,
                                current.encryption,
                                null,
                                command
                            )
                        current.command.sequence == command.sequence ->
                            ReaderV2Transport.State.DisconnectingFromRx(
                                current.pwConnection,
                                current.rxConnection
                            )
                        else -> current
                    }
                }
                // The app has not sent a request. However the reader sends us some event.
                else -> {
                    // Any message received without a request sent must be an event
                    if (command.isEvent) {
                        // An event with no request pending. From ConnectedToRx it is stored with
                        // no encryption, and from Encrypted or Timeout the encryption is kept. An
                        // event in any other state throws.
                        when (current) {
                            is ReaderV2Transport.State.ConnectedToRx ->
                                ReaderV2Transport.State.Received(
                                    current.name,
                                    current.peripheral,
                                    current.pwConnection,
                                    current.rxConnection,
                                    null,
                                    null,
                                    command
                                )
                            is ReaderV2Transport.State.Encrypted,
                            is ReaderV2Transport.State.Timeout ->
                                ReaderV2Transport.State.Received(
                                    current.name,
                                    current.peripheral,
                                    current.pwConnection,
                                    current.rxConnection,
                                    current.encryption,
                                    null,
                                    command
                                )
                            else -> throw UnsupportedAction(current, response)
                        }
                    } else current
                }
            }

        return applyResponseRules(current)
    }

    /**
     * Every Ready is checked against the current state. Identity checks make a Ready for a
     * response or command that has since been replaced do nothing.
     */
    private fun reduce(
        current: ReaderV2Transport.State,
        ready: Action.Ready
    ): ReaderV2Transport.State {

        return then@ when (current) {

            is ReaderV2Transport.State.Received -> {
                // Only the Ready for the stored response returns to idle, keeping encryption if it
                // was set.
                if (ready.command === current.response) {
                    if (current.encryption == null) {
                        ReaderV2Transport.State.ConnectedToRx(
                            current.name,
                            current.peripheral,
                            current.pwConnection,
                            current.rxConnection
                        )
                    } else {
                        ReaderV2Transport.State.Encrypted(
                            current.name,
                            current.peripheral,
                            current.pwConnection,
                            current.rxConnection,
                            current.encryption
                        )
                    }
                } else current
            }

            is ReaderV2Transport.State.Timeout -> {
                if (current.encryption == null) {
                    ReaderV2Transport.State.ConnectedToRx(
                        current.name,
                        current.peripheral,
                        current.pwConnection,
                        current.rxConnection
                    )
                } else {
                    ReaderV2Transport.State.Encrypted(
                        current.name,
                        current.peripheral,
                        current.pwConnection,
                        current.rxConnection,
                        current.encryption
                    )
                }
            }

            is ReaderV2Transport.State.Sent -> {
                if (ready.command === current.command) {
                    // Sent reaches Ready for its own command only through mutate's no-response
                    // path, so a waiting command here breaks that rule.
                    if (current.waitForResponse) throw UnsupportedAction(current, ready)

                    if (current.encryption == null) {
                        ReaderV2Transport.State.ConnectedToRx(
                            current.name,
                            current.peripheral,
                            current.pwConnection,
                            current.rxConnection
                        )
                    } else {
                        ReaderV2Transport.State.Encrypted(
                            current.name,
                            current.peripheral,
                            current.pwConnection,
                            current.rxConnection,
                            current.encryption
                        )
                    }
                } else current
            }

            is ReaderV2Transport.State.NotSent -> {
                if (current.encryption == null) {
                    ReaderV2Transport.State.ConnectedToRx(
                        current.name,
                        current.peripheral,
                        current.pwConnection,
                        current.rxConnection
                    )
                } else {
                    ReaderV2Transport.State.Encrypted(
                        current.name,
                        current.peripheral,
                        current.pwConnection,
                        current.rxConnection,
                        current.encryption
                    )
                }
            }

            is ReaderV2Transport.State.Encrypted,
            is ReaderV2Transport.State.ConnectedToRx,
            is ReaderV2Transport.State.AwaitingForPower,
            is ReaderV2Transport.State.DisconnectingFromRx,
            is ReaderV2Transport.State.DisconnectingFromPw,
            is ReaderV2Transport.State.Disconnected -> current

            else -> throw UnsupportedAction(current, ready)
        }
    }

    /**
     * A ListenFor for a response that has already been replaced is ignored.
     */
    private fun reduce(
        current: ReaderV2Transport.State,
        lf: Action.ListenFor
    ): ReaderV2Transport.State = when (current) {
        is ReaderV2Transport.State.AwaitingForPower,
        is ReaderV2Transport.State.DisconnectingFromRx,
        is ReaderV2Transport.State.DisconnectingFromPw,
        is ReaderV2Transport.State.Disconnected -> current

        is ReaderV2Transport.State.Received -> {
            // Returns to Sent with waitForResponse true, since only a waiting command gets
            // ListenFor. The timer armed for it keeps running.
            if (current.response === lf.response) {
                ReaderV2Transport.State.Sent(
                    current.name,
                    current.peripheral,
                    current.pwConnection,
                    current.rxConnection,
                    current.encryption,
                    lf.command,
                    true
                )
            } else current
        }

        else -> throw UnsupportedAction(current, lf)
    }

    /**
     * A wake-up is acted on only while awaiting power, and it is ignored while RX is up. Any other
     * state throws.
     */
    private fun reduce(
        current: ReaderV2Transport.State,
        up: Action.WakeUp
    ): ReaderV2Transport.State = when (current) {
        is ReaderV2Transport.State.AwaitingForPower -> ReaderV2Transport.State.WakingUp(
            current.name,
            current.peripheral,
            current.pwConnection,
            current.cnValue,
            up.data
        )

        is ReaderV2Transport.TransportStateWithRxConnection -> current

        else -> throw UnsupportedAction(current, up)
    }

    /**
     * After writing the wake-up bytes, the state goes back to awaiting a PW byte with the same CN
     * value.
     */
    private fun reduce(
        current: ReaderV2Transport.State,
        pw: Action.ListenForPw
    ): ReaderV2Transport.State = when (current) {
        is ReaderV2Transport.State.WakingUp -> ReaderV2Transport.State.AwaitingForPower(
            current.name,
            current.peripheral,
            current.pwConnection,
            current.cnValue
        )

        is ReaderV2Transport.State.DisconnectingFromRx,
        is ReaderV2Transport.State.DisconnectingFromPw,
        is ReaderV2Transport.State.Disconnected -> current

        else -> throw UnsupportedAction(current, pw)
    }

    /**
     * Only Sent records the failure. During teardown or power loss the failure is ignored, and any
     * other state throws.
     */
    private fun reduce(
        current: ReaderV2Transport.State,
        request: Action.RequestFail
    ): ReaderV2Transport.State = when (current) {
        is ReaderV2Transport.State.Sent -> {
            ReaderV2Transport.State.NotSent(
                current.name,
                current.peripheral,
                current.pwConnection,
                current.rxConnection,
                current.encryption,
                current.command
            )
        }
        is ReaderV2Transport.State.Disconnected,
        is ReaderV2Transport.State.DisconnectingFromRx,
        is ReaderV2Transport.State.AwaitingForPower,
        is ReaderV2Transport.State.DisconnectingFromPw -> current

        else -> throw UnsupportedAction(current, request)
    }

    /**
     * The timer fires after 10 seconds even if the request has already finished. The identity
     * check against the current Sent command ignores it in that case.
     */
    private fun reduce(
        current: ReaderV2Transport.State,
        timeout: Action.Timeout
    ): ReaderV2Transport.State = when (current) {
        is ReaderV2Transport.State.Sent ->
            if (current.command === timeout.command)
                ReaderV2Transport.State.Timeout(
                    current.name,
                    current.peripheral,
                    current.pwConnection,
                    current.rxConnection,
                    current.encryption,
                    current.command
                ) else current
        else -> current
    }

    /**
     * Tears down from the outermost connection that is open: RX first, then PW. A pending PW
     * connect becomes a cancellation, and the power thread's DisconnectFromPw then ends it.
     */
    private fun reduce(
        current: ReaderV2Transport.State,
        disconnect: Action.Disconnect
    ): ReaderV2Transport.State = when (current) {
        is ReaderV2Transport.State.DisconnectingFromRx,
        is ReaderV2Transport.State.DisconnectingFromPw,
        is ReaderV2Transport.State.Disconnected ->
            current
        is ReaderV2Transport.TransportStateWithRxConnection ->
            ReaderV2Transport.State.DisconnectingFromRx(current.pwConnection, current.rxConnection)
        is ReaderV2Transport.TransportStateWithPwConnection ->
            ReaderV2Transport.State.DisconnectingFromPw(current.pwConnection)
        is ReaderV2Transport.State.ConnectingToPw ->
            ReaderV2Transport.State.CancellingConnectionAttempt
        else ->
            ReaderV2Transport.State.Disconnected
    }

    /**
     * Extends AssertionError, which is an Error, so the catch (e: Exception) blocks in the reader
     * threads do not catch it when it is thrown from reduce inside action.
     */
    internal class UnsupportedAction(current: ReaderV2Transport.State, action: Action) :
        AssertionError("Action $action is not supported in state $current")
}
