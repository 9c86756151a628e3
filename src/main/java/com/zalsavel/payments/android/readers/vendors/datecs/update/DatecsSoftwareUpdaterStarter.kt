package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import java.util.concurrent.TimeUnit

/**
 * Component that restarts the software updater of Datecs readers when the update process reports failure.
 * This component takes care of application's network connectivity state: if there is no internet connection
 * the restart is postponed, because Software Updater requires Network connectivity in order to update reader.
 *
 * Component keeps an observer per registered reader(tag).
 *
 * Component is 'smart' and waits some time before restarting software updater process if There is no internet connection
 *
 */
class DatecsSoftwareUpdaterStarter internal constructor(
    private val network: Network,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    /**
     * Observers keyed by reader tag. Guarded by synchronized(this) because register and forget may
     * run on different threads.
     */
    private val observers = mutableMapOf<String, ReaderStateObserver>()

    override fun forget(tag: String) {
        // The entry is removed under the lock but unregistered outside it. An unknown tag,
        // including one from a non-Datecs reader, is a no-op.
        synchronized(this) { observers.remove(tag) }?.unregister()
    }

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        //bail if not datecs
        if (
            model != ReaderModel.DatecsV1 &&
            model != ReaderModel.DatecsV2 &&
            model != ReaderModel.DatecsTouchV1
        ) {
            // Other reader models get no observer, so a later forget for their tag finds nothing.
            return
        }

        val observer = synchronized(this) {
            // The check and the insert share one lock, so two concurrent registers for the same
            // tag cannot both succeed; the second one throws.
            if (observers.containsKey(tag)) throw AssertionError("Reader with tag '$tag' already registered")

            ReaderStateObserver(tag, reader, network, eventsLoop).also {
                observers[tag] = it
            }
        }
        // Observers are attached only after the map holds the entry, so a forget for this tag can
        // always find it and unregister it.
        observer.register()
    }

    internal class ReaderStateObserver(
        tag: String,
        private val reader: Reader,
        private val network: Network,
        private val eventsLoop: EventsLoop
    ) {

        /**
         * The task name is unique per tag, so cancel and schedule touch only this reader's pending
         * restart.
         */
        private val restartTask = "RESTART_UPDATE_TASK_$tag"

        internal sealed class ReaderFailedState {
            object NotFailed : ReaderFailedState()
            object Failed : ReaderFailedState()
        }

        /**
         * Internal state that tells if internet observed is available or not
         */
        internal sealed class NetworkState {
            object HasInternetConnection : NetworkState()
            object HasNoInternetConnection : NetworkState()
        }

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // The network state is read through update and returned unchanged, so
                // onStateChanged gets the latest network value with the new reader value.
                networkState.update { networkFailed ->

                    //check if reader has failed
                    //then update reader failed state so that we can react on internet connectivity changes
                    //given that reader is failed
                    readerState.update {
                        when (state) {
                            is UpdateReaderStates.Failed -> ReaderFailedState.Failed
                            else -> ReaderFailedState.NotFailed
                        }.also { readerFailedState ->

                            //calculate next state and produce action
                            onStateChanged(readerFailedState, networkFailed)
                        }
                    }

                    //propagate current unchanged state
                    networkFailed
                }
            }
        }

        private val networkObserver = object : StateObserver<Network.State> {
            override fun onNext(state: Network.State) {
                // This mirrors the reader observer: the failed flag is read and kept unchanged
                // while the network state is replaced.
                readerState.update { readerHasFailed ->

                    networkState.update {
                        // Unknown counts as no connection, so the restart is delayed rather than
                        // sent at once.
                        when (state) {
                            is Network.State.Unknown,
                            is Network.State.Disconnected -> NetworkState.HasNoInternetConnection
                            is Network.State.Connected -> NetworkState.HasInternetConnection
                        }.also { networkState ->

                            onStateChanged(readerHasFailed, networkState)
                        }
                    }

                    readerHasFailed
                }
            }
        }

        /**
         * The network is assumed connected until the first network state arrives.
         */
        internal val networkState = MutableState.create<NetworkState>(NetworkState.HasInternetConnection)
        internal val readerState = MutableState.create<ReaderFailedState>(ReaderFailedState.NotFailed)

        /**
         * For given [readerState] and [networkState],
         * do following:
         *  - if Reader has failed
         *      then check network state, if network is available then restart
         *      if network is unavailable then wait 15 sec and restart so that we give a chance
         *      for internet connectivity to recover
         */
        internal fun onStateChanged(readerState: ReaderFailedState, networkState: NetworkState) {

            //reset timer
            eventsLoop.cancel(restartTask)

            //avoid further work if reader has not failed
            if (readerState != ReaderFailedState.Failed) return

            //if we have internet than issue restart command
            if (networkState is NetworkState.HasInternetConnection) {
                // Any reader update while failed, or any network change while failed, leads here.
                // The earlier cancel leaves at most one delayed restart per reader.
                reader.command(DatecsSoftwareUpdater.Command.Restart)
            } else {
                //take it easy so if there is no chance for recovery we'll wait 15 sec and will try again
                eventsLoop.schedule(restartTask, 15, TimeUnit.SECONDS) {
                    //restart unconditionally because we want to try out chances again
                    reader.command(DatecsSoftwareUpdater.Command.Restart)
                }
            }
        }

        /**
         * Register reader observers in order to start aggregating and observing app's network and
         * reader st changes
         */
        fun register() {
            // Both observers deliver on eventsLoop, the same loop that runs the scheduled restart.
            network.state.addObserver(networkObserver, eventsLoop)
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        /**
         * Remove registered reader observers in order to stop this component and free resources
         */
        fun unregister() {
            network.state.removeObserver(networkObserver)
            reader.state.removeObserver(readerStateObserver)
            eventsLoop.cancel(restartTask)
        }
    }
}
