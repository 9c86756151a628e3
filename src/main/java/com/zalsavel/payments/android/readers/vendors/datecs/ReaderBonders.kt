/*
 * Bonds Datecs readers over Bluetooth. ThreadedReaderBonder holds the observable bonder state,
 * starts bond() on a monitored thread on the first Start, and turns a caught failure into a Failed
 * state; Done and Failed are final. ReaderBonderV1 relies on the platform bond, then connects over
 * the serial transport and asks for the reader info. ReaderBonderV2 runs the pairing exchange with
 * a secret generator from the key storage, waits for the user's actions that arrive through
 * action(), stores the agreed key, encrypts the channel and then asks for the info. Both request
 * the reader's save before reporting Done and disconnect in finally.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BondResult
import com.zalsavel.payments.android.bluetooth.Peripheral
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.pairing.NamedPeripheral
import com.zalsavel.payments.android.readers.pairing.ReaderBonder
import com.zalsavel.payments.android.readers.storage.ChannelEncryptionImpl
import com.zalsavel.payments.android.readers.storage.EncryptionKeysStorage
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_COMPLETE_PAIRING
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.STATUS_CHECK_VALUE_REJECTED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.STATUS_CHECK_VALUE_TIMOUT
import com.zalsavel.payments.android.readers.vendors.datecs.crone.STATUS_OK
import java.io.IOException
import java.util.concurrent.TimeUnit
import javax.crypto.spec.SecretKeySpec

/**
 * Runs a bonding on its own thread; the reader's state follows the thread's steps, and a
 * failure ends it with the error.
 */
internal abstract class ThreadedReaderBonder(protected val address: String) : ReaderBonder {
    /**
     * Tagged with the address, so the log lines of parallel bonders can be told apart.
     */
    protected val logger: Log = Log.get("ReaderBonder").get(address)

    /**
     * Starts as Initial; only a Start action moves it on, to Connecting.
     */
    override val state: MutableState<ReaderBonder.State> = MutableState.create(ReaderBonder.State.Initial)

    /**
     * Volatile because action(Stop) writes it on the caller's thread while the bonding thread and
     * awaitPhone read it.
     */
    @Volatile
    protected var isStopped = false

    /**
     * Carries the bonder error up to run(), which turns it into the Failed state.
     */
    protected class BondingFailure(val error: ReaderBonder.Error, cause: Throwable? = null) : Exception(error.toString(), cause)

    protected fun set(next: ReaderBonder.State) {
        /**
         * Once Done or Failed the state never changes, so a later set is ignored: after Stop has
         * set Failed(Cancelled), a TransportError from the bonding thread keeps Cancelled.
         */
        state.update { current ->
            if (current is ReaderBonder.State.Done || current is ReaderBonder.State.Failed) current
            else next.also { logger.d("State: $current -> $it") }
        }
    }

    /**
     * Returns Nothing, so it can end an elvis or a when branch as an expression.
     */
    protected fun fail(error: ReaderBonder.Error): Nothing = throw BondingFailure(error)

    protected abstract fun bond()

    /**
     * Actions other than Start and Stop are ignored unless a subclass handles them.
     */
    protected open fun onAction(action: ReaderBonder.Action) = Unit

    override fun action(action: ReaderBonder.Action) {
        when (action) {
            is ReaderBonder.Action.Start -> {
                // A thread is started only when this update moved the state from Initial; a Start
                // in any other state, including after Stop, starts none.
                var started = false
                state.update { current ->
                    if (current is ReaderBonder.State.Initial) ReaderBonder.State.Connecting.also { started = true } else current
                }
                if (started) MonitoredThreads.thread("reader-bonder-$address") { run() }.start()
            }
            is ReaderBonder.Action.Stop -> {
                // isStopped is set before the state, so a blocking call that fails afterwards is
                // reported as Cancelled rather than as a transport error.
                isStopped = true
                set(ReaderBonder.State.Failed(ReaderBonder.Error.Cancelled))
            }
            else -> onAction(action)
        }
    }

    private fun run() {
        // Only these three exception types are caught here; an IOException counts as Cancelled
        // when a Stop came, else as TransportError.
        try {
            bond()
        } catch (e: BondingFailure) {
            logger.e("Bonding failed", e)
            set(ReaderBonder.State.Failed(e.error))
        } catch (e: IOException) {
            logger.e("Bonding failed", e)
            set(ReaderBonder.State.Failed(if (isStopped) ReaderBonder.Error.Cancelled else ReaderBonder.Error.TransportError))
        } catch (e: SecurityException) {
            logger.e("Bonding failed", e)
            set(ReaderBonder.State.Failed(ReaderBonder.Error.Failed))
        }
    }
}

/**
 * Bonds a classic reader through the platform, then reads its info over the serial port and saves
 * it.
 */
internal class ReaderBonderV1(
    private val bluetooth: Bluetooth,
    private val peripheral: Peripheral,
    private val name: String,
    private val manager: ReadersManager,
    private val loop: EventsLoop = EventsLoop.readers
) : ThreadedReaderBonder(peripheral.address) {

    override fun bond() {
        // Blocks up to 60 seconds; Bonded and AlreadyBonded both go on to the connection.
        when (bluetooth.bondWith(peripheral, BOND_TIMEOUT_SECONDS, TimeUnit.SECONDS)) {
            BondResult.Failed -> fail(if (isStopped) ReaderBonder.Error.Cancelled else ReaderBonder.Error.Failed)
            BondResult.Bonded, BondResult.AlreadyBonded -> Unit
        }
        val transport = ReaderV1TransportImpl(address, loop)
        val exchange = TransportExchange(transport.state, loop)
        try {
            transport.command(ReaderV1Transport.Command.Connect(name, peripheral))
            // Waits up to 30 seconds, or until isStopped, for Ready or Invalid; anything but
            // Ready, a null included, fails.
            val connected = exchange.await(CONNECT_TIMEOUT_SECONDS, { isStopped }) {
                it is ReaderV1Transport.State.Ready || it is ReaderV1Transport.State.Invalid
            }
            if (connected !is ReaderV1Transport.State.Ready) fail(if (isStopped) ReaderBonder.Error.Cancelled else ReaderBonder.Error.TransportError)
            set(ReaderBonder.State.Finalizing)
            // Sends GetInfo as a Send that expects an answer and takes the answer from the first
            // Received state.
            val answer = exchange.request(
                ManagerReaderCommand.GetInfo,
                { transport.command(ReaderV1Transport.Command.Send(it, true)) },
                { (it as? ReaderV1Transport.State.Received)?.response },
                stop = { isStopped }
            )
            // A null here means the answer didn't describe a usable reader; classic readers get
            // the Unknown color.
            val info = answer.toCardReaderInfo(ReaderModel.DatecsV1, name, ReaderColor.Unknown)
                ?: fail(ReaderBonder.Error.InvalidHardware)
            // Disconnect is sent here and again in finally.
            transport.command(ReaderV1Transport.Command.Disconnect)
            // The save is requested before Done is set.
            manager.action(ReadersManager.Action.Save(address, info, DatecsReaderV1.create(bluetooth, address, info)))
            set(ReaderBonder.State.Done(address, info))
        } finally {
            // Closing the exchange and disconnecting run on success and on every failure.
            exchange.close()
            transport.command(ReaderV1Transport.Command.Disconnect)
        }
    }

    private companion object {
        const val BOND_TIMEOUT_SECONDS = 60L
        const val CONNECT_TIMEOUT_SECONDS = 30L
    }
}

/**
 * Bonds a BLE reader by the pairing exchange: the ECDH public keys, confirm values and nonces,
 * then the six-digit check value that both the app and the reader show and the user confirms on
 * both. The agreed key is stored under the reader's address and encrypts the channel from then on.
 */
internal class ReaderBonderV2(
    private val manager: ReadersManager,
    private val keyStorage: EncryptionKeysStorage,
    private val readers: EventsLoop,
    address: String,
    private val callback: () -> NamedPeripheral
) : ThreadedReaderBonder(address) {

    /**
     * Guards confirmedOnPhone and continueBonding: onAction writes them under it and awaitPhone
     * waits on it.
     */
    private val lock = Object()
    private var confirmedOnPhone = false
    private var continueBonding = false

    override fun onAction(action: ReaderBonder.Action) {
        synchronized(lock) {
            when (action) {
                is ReaderBonder.Action.ConfirmCode -> confirmedOnPhone = true
                is ReaderBonder.Action.ContinueBonding -> continueBonding = true
                else -> Unit
            }
            // Wakes awaitPhone after every action, even one that sets no flag; it then checks its
            // flag again.
            lock.notifyAll()
        }
    }

    /**
     * True once the flag is set; false at the deadline or after Stop. Each wait lasts at most 200
     * ms because Stop does not notify the lock, so a Stop is noticed within that time. With 60
     * seconds, the deadline is now plus 60000 ms.
     */
    private fun awaitPhone(flag: () -> Boolean, timeoutSeconds: Long): Boolean {
        val deadline = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(timeoutSeconds)
        synchronized(lock) {
            while (!flag() && !isStopped) {
                val left = deadline - System.currentTimeMillis()
                if (left <= 0) return false
                lock.wait(minOf(left, 200L))
            }
        }
        return flag()
    }

    /**
     * The value of an answer: [status][length][value].
     */
    private fun CroneCommand.value(): ByteArray {
        val data = data()
        if (data.isEmpty() || data[0].toInt() != STATUS_OK) fail(ReaderBonder.Error.Failed)
        // The length byte is read unsigned, so 0xC8 is 200. For data 0, 3, a, b, c with status OK
        // the value is a, b, c; bytes after the value are ignored.
        if (data.size < 2 || data.size < 2 + (data[1].toInt() and 0xff)) fail(ReaderBonder.Error.Failed)
        return data.copyOfRange(2, 2 + (data[1].toInt() and 0xff))
    }

    override fun bond() {
        // Asks for the peripheral on the bonding thread, once per bonding.
        val target = callback()
        val transport = ReaderV2TransportImpl(address, readers)
        val exchange = TransportExchange(transport.state, readers)
        // received and send are shared by every request of the pairing exchange.
        val received: (ReaderV2Transport.State) -> CroneCommand? = { (it as? ReaderV2Transport.State.Received)?.response }
        val send: (CroneCommand) -> Unit = { transport.command(ReaderV2Transport.Command.Send(it, true)) }
        try {
            transport.command(ReaderV2Transport.Command.Connect(target.name, target.peripheral))
            // The transport tells Disconnected first, before the connection attempt.
            var isConnecting = false
            // Repeats until ConnectedToRx; each AwaitingForPower round waits for the user and
            // listens again.
            while (true) {
                val linked = exchange.await(CONNECT_TIMEOUT_SECONDS, { isStopped }) {
                    // A Disconnected counts as an end only after ConnectingToPw was seen, so the
                    // one told before the attempt is skipped.
                    if (it is ReaderV2Transport.State.ConnectingToPw) isConnecting = true
                    it is ReaderV2Transport.State.ConnectedToRx || it is ReaderV2Transport.State.AwaitingForPower ||
                        (isConnecting && it is ReaderV2Transport.State.Disconnected)
                }
                // A null from await, on timeout or Stop, falls to the else branch.
                when (linked) {
                    is ReaderV2Transport.State.ConnectedToRx -> break
                    // The reader has stopped its pairing advertising and sleeps; the user wakes
                    // it and goes on.
                    is ReaderV2Transport.State.AwaitingForPower -> {
                        set(ReaderBonder.State.AdvertisingStopNeeded)
                        if (!awaitPhone({ continueBonding }, USER_TIMEOUT_SECONDS)) fail(ReaderBonder.Error.Cancelled)
                        // Cleared so that a second sleep waits for a new ContinueBonding, not the
                        // one already used.
                        continueBonding = false
                        set(ReaderBonder.State.Connecting)
                    }
                    else -> fail(if (isStopped) ReaderBonder.Error.Cancelled else ReaderBonder.Error.TransportError)
                }
            }
            // The calls on the generator follow its exchange: own key, remote key, confirm values,
            // nonces, validation, check value, then the key's KCV and the key.
            val generator = keyStorage.secretGenerator()
            val readerKey = exchange.request(DatecsReaderCommand.StartPairing(generator.getPublicKey()), send, received, stop = { isStopped }).value()
            if (!generator.remotePublicKey(readerKey)) fail(ReaderBonder.Error.InvalidPublicKey)
            // Confirm values are swapped before nonces, since validate checks the reader's nonce
            // against the confirm value it sent earlier.
            val readerConfirm = exchange.request(DatecsReaderCommand.ShareConfirm(generator.confirmValue()), send, received, stop = { isStopped }).value()
            generator.remoteConfirmValue(readerConfirm)
            val readerNonce = exchange.request(DatecsReaderCommand.ShareNonce(generator.getNonce()), send, received, stop = { isStopped }).value()
            if (!generator.validate(readerNonce)) fail(ReaderBonder.Error.InvalidNonce)

            // The six-digit value is taken only after the nonce has passed validation.
            val code = generator.confirmCode()
            // The reader's answer to DisplayCheckValue is not checked.
            exchange.request(DatecsReaderCommand.DisplayCheckValue, send, received, stop = { isStopped })
            set(ReaderBonder.State.ConfirmCode(code))
            if (!awaitPhone({ confirmedOnPhone }, USER_TIMEOUT_SECONDS)) {
                fail(if (isStopped) ReaderBonder.Error.Cancelled else ReaderBonder.Error.ConfirmCodeTimeout)
            }
            set(ReaderBonder.State.ConfirmCodeOnReader(code))
            var verdict: CroneCommand? = null
            // Waits up to 60 seconds for a frame with the complete-pairing command, which holds
            // the reader's verdict; other frames are skipped. On timeout or Stop verdict stays
            // null.
            exchange.await(USER_TIMEOUT_SECONDS, { isStopped }) {
                received(it)?.takeIf { frame -> frame.command == COMMAND_COMPLETE_PAIRING }?.also { frame -> verdict = frame } != null
            }
            // The first data byte is the status; null covers both no frame and an empty frame.
            when (verdict?.data()?.firstOrNull()?.toInt()) {
                STATUS_OK -> Unit
                STATUS_CHECK_VALUE_REJECTED -> fail(ReaderBonder.Error.CodeRejected)
                STATUS_CHECK_VALUE_TIMOUT, null -> fail(if (isStopped) ReaderBonder.Error.Cancelled else ReaderBonder.Error.ConfirmCodeTimeout)
                else -> fail(ReaderBonder.Error.Failed)
            }

            set(ReaderBonder.State.Finalizing)
            // Sends the key's check value so the reader can compare it with its own; any status
            // but OK fails.
            val finalized = exchange.request(DatecsReaderCommand.FinalizeBonding(generator.secretKCV(), true), send, received, stop = { isStopped })
            if (finalized.data().firstOrNull()?.toInt() != STATUS_OK) fail(ReaderBonder.Error.Failed)
            // The key is stored under the address before the channel is encrypted with it.
            val secret = generator.secret()
            keyStorage.add(address, secret)

            transport.command(ReaderV2Transport.Command.Encrypt(ChannelEncryptionImpl(SecretKeySpec(secret, "AES"))))
            // A null, on timeout or Stop, fails with NoEncryption.
            exchange.await(CONNECT_TIMEOUT_SECONDS, { isStopped }) { it is ReaderV2Transport.State.Encrypted }
                ?: fail(ReaderBonder.Error.NoEncryption)
            // The info request already goes over the encrypted channel.
            val answer = exchange.request(ManagerReaderCommand.GetInfo, send, received, stop = { isStopped })
            val info = answer.toCardReaderInfo(ReaderModel.DatecsV2, target.name, target.color)
                ?: fail(ReaderBonder.Error.InvalidHardware)
            transport.command(ReaderV2Transport.Command.Disconnect)
            manager.action(ReadersManager.Action.Save(address, info, DatecsReaderV2.create(target.bluetooth, address, info)))
            set(ReaderBonder.State.Done(address, info))
        } catch (e: BondingFailure) {
            // Only a refused or timed-out check value tells the reader; other failures are
            // rethrown at once.
            if (e.error != ReaderBonder.Error.CodeRejected && e.error != ReaderBonder.Error.ConfirmCodeTimeout) throw e
            // The reader is told the check value was refused, so it leaves its pairing mode too.
            try {
                // Waits only 3 seconds; an IOException here is swallowed so that the check value
                // error is the one thrown.
                exchange.request(DatecsReaderCommand.FinalizeBonding(ByteArray(3), false), send, received, timeoutSeconds = 3)
            } catch (ignored: IOException) {
            }
            throw e
        } finally {
            exchange.close()
            // Runs after the catch, so the refusal above is sent before the disconnect.
            transport.command(ReaderV2Transport.Command.Disconnect)
        }
    }

    private companion object {
        const val CONNECT_TIMEOUT_SECONDS = 30L
        const val USER_TIMEOUT_SECONDS = 60L
    }
}
