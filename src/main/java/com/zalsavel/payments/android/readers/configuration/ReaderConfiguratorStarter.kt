/*
 * Keeps one observer per registered reader tag, watching both that reader's state and the network.
 * When a reader enters ReaderConfigurator.State.Failed while online, it schedules a Restart
 * command after 30 seconds. When the network changes from offline to online, it restarts a reader
 * that is still failed at once. A reader state that is not failed cancels any restart still
 * pending.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import java.util.concurrent.TimeUnit

/**
 * Restarts a reader's configuration after it failed: after a pause while the device is online, or
 * as soon as it is online again.
 */
class ReaderConfiguratorStarter internal constructor(
    private val network: Network,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {
    /**
     * Guarded by synchronized(this); observers are added and removed outside the lock.
     */
    private val observers = mutableMapOf<String, ReaderObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        val observer = synchronized(this) {
            // Registering a tag twice is treated as a programming error, and the first
            // registration is kept.
            if (observers.containsKey(tag)) throw AssertionError("Reader with tag '$tag' already registered")
            ReaderObserver(tag, reader).also { observers[tag] = it }
        }
        network.state.addObserver(observer.networkObserver, eventsLoop)
        reader.state.addObserver(observer.readerObserver, eventsLoop)
    }

    override fun forget(tag: String) {
        // Removing under the lock means an unknown tag does nothing; cleanup then cancels the
        // pending restart and detaches both observers.
        synchronized(this) { observers.remove(tag) }?.let {
            eventsLoop.cancel(it.restartTask)
            network.state.removeObserver(it.networkObserver)
            it.reader.state.removeObserver(it.readerObserver)
        }
    }

    private inner class ReaderObserver(tag: String, val reader: Reader) {
        /**
         * The task name is built from the tag, so cancelling it touches only this reader's
         * restart.
         */
        val restartTask = "configuration-restart-$tag"
        private var isFailed = false
        /**
         * Starts as true, so a first network state of Connected does not count as coming back
         * online.
         */
        private var isOnline = true

        /**
         * Every reader state change recomputes isFailed, so moving out of Failed cancels a restart
         * that is still pending.
         */
        val readerObserver = StateObserver<ReaderState> { state ->
            isFailed = state is ReaderConfigurator.State.Failed
            onChanged(RESTART_DELAY_SECONDS)
        }

        val networkObserver = StateObserver<Network.State> { state ->
            val wasOnline = isOnline
            isOnline = state is Network.State.Connected
            // Fires only on the offline-to-online edge, e.g. Disconnected then Connected gives an
            // immediate restart, while Connected then Connected does nothing.
            if (!wasOnline && isOnline) onChanged(0L)
        }

        private fun onChanged(delaySeconds: Long) {
            // Cancelling first keeps at most one restart pending for each reader.
            eventsLoop.cancel(restartTask)
            if (!isFailed) return
            // While offline, nothing is scheduled, and the network observer starts the restart
            // later.
            if (isOnline) {
                eventsLoop.schedule(restartTask, delaySeconds, TimeUnit.SECONDS) {
                    reader.command(ReaderConfigurator.Command.Restart)
                }
            }
        }
    }

    private companion object {
        /**
         * The pause before a restart when the reader failed while online.
         */
        const val RESTART_DELAY_SECONDS = 30L
    }
}
