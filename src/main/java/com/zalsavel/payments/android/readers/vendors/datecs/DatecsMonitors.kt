/*
 * Watches the state of registered Datecs readers and reacts to it. A common base keeps one
 * observer per reader tag for a fixed set of models and hands each reported state to a subclass.
 * The subclasses answer an Authorizing reader with its stored key and a WakingUp reader with its
 * encrypted challenge. They turn a lasting FallingInSleep state into FellAsleep, and hold a wake
 * lock while any reader is busy.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import android.annotation.SuppressLint
import android.os.PowerManager
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.storage.EncryptionKeysStorage
import java.util.concurrent.TimeUnit

/**
 * Follows the registered readers of some models with one observer each.
 */
abstract class DatecsReadersObserver internal constructor(
    private val models: Set<ReaderModel>,
    protected val eventsLoop: EventsLoop
) : ReaderStateManager {
    /**
     * Maps each tag to its reader and the observer added to that reader's state, so forget removes
     * the same observer instance; guarded by this object's monitor.
     */
    private val observers = mutableMapOf<String, Pair<Reader, StateObserver<ReaderState>>>()

    protected abstract fun onState(tag: String, reader: Reader, state: ReaderState)

    protected open fun onForget(tag: String) = Unit

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Readers of other models are not observed, so a later forget for their tag finds nothing
        // and does nothing.
        if (model !in models) return
        val observer = StateObserver<ReaderState> { onState(tag, reader, it) }
        synchronized(this) {
            if (tag in observers) throw AssertionError("Reader with tag '$tag' already registered")
            observers[tag] = reader to observer
        }
        reader.state.addObserver(observer, eventsLoop)
    }

    override fun forget(tag: String) {
        // Only the map removal is locked. An unknown tag yields null and skips the rest, and
        // onForget is posted to the events loop rather than run on the caller's thread.
        synchronized(this) { observers.remove(tag) }?.let { (reader, observer) ->
            reader.state.removeObserver(observer)
            eventsLoop.post { onForget(tag) }
        }
    }
}

/**
 * Hands an authorizing BLE reader the channel key stored for it at pairing.
 */
class DatecsReaderV2Authorizer internal constructor(
    private val keys: EncryptionKeysStorage,
    eventsLoop: EventsLoop
) : DatecsReadersObserver(setOf(ReaderModel.DatecsV2), eventsLoop) {
    override fun onState(tag: String, reader: Reader, state: ReaderState) {
        if (state is DatecsReader.State.Authorizing) {
            // keys.encryption(tag) may be null, and an Authorize without a key turns the reader
            // invalid.
            reader.command(DatecsReaderCommand.Authorize(keys.encryption(tag)))
        }
    }
}

/**
 * Wakes a BLE reader: its wake-up challenge encrypted with the channel key is what it takes.
 */
class DatecsKnockerUpper internal constructor(
    private val keys: EncryptionKeysStorage,
    eventsLoop: EventsLoop
) : DatecsReadersObserver(setOf(ReaderModel.DatecsV2), eventsLoop) {
    override fun onState(tag: String, reader: Reader, state: ReaderState) {
        if (state is DatecsReader.State.WakingUp) {
            // With no stored key nothing is sent and the reader stays in WakingUp; a null
            // challenge is encrypted as an empty array.
            val encryption = keys.encryption(tag) ?: return
            reader.command(DatecsReaderCommand.KnockUp(encryption.encrypt(state.challenge ?: ByteArray(0))))
        }
    }
}

/**
 * A reader that lost its power while connected has fallen asleep unless it is back within a few
 * seconds.
 */
class DatecsSleepMonitor internal constructor(eventsLoop: EventsLoop) :
    DatecsReadersObserver(setOf(ReaderModel.DatecsV2), eventsLoop) {
    /**
     * Each state change starts or cancels one timer named after the tag. FallingInSleep at 0 s
     * schedules FellAsleep for 3 s, and any other state reported before then cancels it.
     */
    override fun onState(tag: String, reader: Reader, state: ReaderState) {
        val task = "sleep-monitor-$tag"
        if (state is ReaderState.FallingInSleep) {
            eventsLoop.schedule(task, FALL_ASLEEP_SECONDS, TimeUnit.SECONDS) {
                reader.command(DatecsReaderCommand.FellAsleep)
            }
        } else {
            eventsLoop.cancel(task)
        }
    }

    override fun onForget(tag: String) = eventsLoop.cancel("sleep-monitor-$tag")

    private companion object {
        const val FALL_ASLEEP_SECONDS = 3L
    }
}

/**
 * Keeps the device's CPU awake while any reader is configured, updated or runs a payment, so that
 * those steps go on with the screen off.
 */
class DatecsStayAwakeMonitor internal constructor(
    powerManager: PowerManager,
    eventsLoop: EventsLoop
) : DatecsReadersObserver(setOf(ReaderModel.DatecsV1, ReaderModel.DatecsV2, ReaderModel.DatecsTouchV1), eventsLoop) {
    private val wakeLock: PowerManager.WakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "zalsavel:readers")
    private val busy = mutableSetOf<String>()

    private fun ReaderState.isBusy() =
        this is ReaderState.Configuring || this is ReaderState.Updating || this is ReaderState.InTransaction

    override fun onState(tag: String, reader: Reader, state: ReaderState) {
        // Example: reader A enters InTransaction and B Configuring, so busy is {A, B}. A back in
        // Ready leaves {B} and the lock stays held; B configured empties the set and the lock is
        // released.
        if (state.isBusy()) busy.add(tag) else busy.remove(tag)
        update()
    }

    override fun onForget(tag: String) {
        busy.remove(tag)
        update()
    }

    /**
     * Acquired without a timeout, so release here is the only way out. The isHeld checks keep one
     * acquire matched with one release.
     */
    @SuppressLint("WakelockTimeout")
    private fun update() {
        if (busy.isNotEmpty() && !wakeLock.isHeld) wakeLock.acquire()
        if (busy.isEmpty() && wakeLock.isHeld) wakeLock.release()
    }
}
