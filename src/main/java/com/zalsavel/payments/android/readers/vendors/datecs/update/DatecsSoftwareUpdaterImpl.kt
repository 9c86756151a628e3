/*
 * Runs firmware updates for Datecs card readers by watching each reader's state and answering with
 * reader commands. register creates one ReaderStateObserver per tag for Datecs models and
 * subscribes it to network, login and reader state on the events loop; forget removes it and
 * unsubscribes it. The observer keeps a combined online/login state. As the reader moves through
 * started, batch, rebooting and applying, it reuses or fetches an update, steps through the update
 * commands one by one, reports the results, and arms or cancels a reboot timeout.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.auth.AuthState
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import com.zalsavel.payments.android.readers.storage.Update
import com.zalsavel.payments.android.readers.storage.UpdateStorage
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader
import java.util.concurrent.TimeUnit

class DatecsSoftwareUpdaterImpl(
    private val storage: UpdateStorage,
    private val network: Network,
    private val appInfo: AppInfo,
    private val platformInfo: PlatformInfo,
    private val locationInfo: LocationInfo,
    private val authState: com.zalsavel.android.commons.state.State<AuthState>,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {

    /**
     * Maps each tag to its observer, in insertion order; it is only read or changed inside
     * synchronized(this).
     */
    private val observers = LinkedHashMap<String, ReaderStateObserver>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Only these three models are handled; any other model returns without creating an
        // observer, so forget on its tag later does nothing.
        val isDatecs = when (model) {
            ReaderModel.DatecsV1, ReaderModel.DatecsV2, ReaderModel.DatecsTouchV1 -> true
            else -> false
        }

        if (!isDatecs) {
            return
        }

        // The duplicate check and the insert share one lock, so two concurrent registers with the
        // same tag cannot both succeed; the second one throws AssertionError.
        val observer = synchronized(this) {
            if (tag in observers) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            ReaderStateObserver(
                tag,
                reader,
                storage,
                network,
                appInfo,
                platformInfo,
                locationInfo,
                authState,
                eventsLoop
            ).also {
                observers[tag] = it
            }
        }
        // Subscribing happens after the lock is released; the callbacks then run on eventsLoop,
        // not on the caller's thread.
        observer.register()
    }

    override fun forget(tag: String) {
        // Removal happens under the lock and unregister happens outside it; for an unknown tag
        // remove returns null and nothing else runs.
        synchronized(this) {
            observers.remove(tag)
        }?.unregister()
    }

    class ReaderStateObserver(
        private val tag: String,
        private val reader: Reader,
        private val storage: UpdateStorage,
        private val network: Network,
        private val appInfo: AppInfo,
        private val platformInfo: PlatformInfo,
        private val locationInfo: LocationInfo,
        private val authState: com.zalsavel.android.commons.state.State<AuthState>,
        private val eventsLoop: EventsLoop
    ) {

        /**
         * Task names include the tag, so cancelling one reader's scheduled tasks on the shared
         * events loop leaves other readers' tasks alone.
         */
        private val logger = Log.readerUpdater[tag]
        private val rebootTask = "reboot-task-$tag"
        private val batchDelayTask = "batch-delay-task-$tag"

        /**
         * Combines connectivity and login in one value; each subclass carries isAuthorized, so a
         * network change keeps the login flag and a login change keeps the connectivity kind.
         */
        sealed class State(val isAuthorized: Boolean) {
            class HasInternetConnection(
                isAuthorized: Boolean
            ) : State(isAuthorized)

            class HasNoInternetConnection(
                isAuthorized: Boolean
            ) : State(isAuthorized)
        }

        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(state: ReaderState) {
                // Reader events are handled inside networkState.update so each handler sees the
                // current combined state; the lambda returns that state unchanged, so reader
                // events never alter it, and reader states other than these four do nothing.
                networkState.update { networkState ->
                    when (state) {
                        is DatecsReader.State.UpdateStarted -> onStarted(networkState, state)
                        is DatecsReader.State.UpdateBatch -> onBatch(state)
                        is DatecsReader.State.UpdateRebooting -> onRebooting(networkState, state)
                        is DatecsReader.State.UpdateApplying -> onApplying(state)
                    }

                    networkState
                }
            }
        }

        private val networkObserver = object : StateObserver<Network.State> {
            override fun onNext(state: Network.State) {
                networkState.update { networkState ->
                    when (state) {
                        is Network.State.Unknown,
                        is Network.State.Disconnected -> State.HasNoInternetConnection(networkState.isAuthorized)
                        is Network.State.Connected -> State.HasInternetConnection(networkState.isAuthorized)
                    }
                }
            }
        }

        private val authStateObserver = object : StateObserver<AuthState> {
            override fun onNext(state: AuthState) {
                // Only LOGGED_IN counts as authorized; every other AuthState clears the flag.
                val authorized = state == AuthState.LOGGED_IN

                networkState.update {
                    when (it) {
                        is State.HasInternetConnection -> State.HasInternetConnection(authorized)
                        is State.HasNoInternetConnection -> State.HasNoInternetConnection(authorized)
                    }
                }
            }
        }

        /**
         * Starts as online but not authorized, so a Preparing update with no matching stored
         * update fails with AuthRequired until the auth observer reports LOGGED_IN.
         */
        private val networkState = MutableState.create<State>(State.HasInternetConnection(false))

        fun onApplying(state: DatecsReader.State.UpdateApplying) {
            // Reaching the applying state ends the reboot wait, so the 120-second timeout set in
            // onRebooting is dropped before reconnecting.
            eventsLoop.cancel(rebootTask)
            reader.command(DatecsSoftwareUpdater.Command.Reconnect)
        }

        fun onBatch(state: DatecsReader.State.UpdateBatch) {
            val status = state.stats.updateStatus

            if (status !is DatecsSoftwareUpdater.Status.InProgress) {
                throw AssertionError("Not expected status [$status] for current state $state")
            }

            // The number of results is the index of the next command to run: with 3 commands and 1
            // result, commands[1] runs next, and with 3 results the finalize command is sent
            // instead.
            val responsesCount = status.results.size

            if (responsesCount < status.commands.size) {
                val command = status.commands[responsesCount]
                val commandBuilder = command.builder()

                if (state.info.model == ReaderModel.DatecsV2) {
                    // DatecsV2 runs the next command only after a short delay
                    eventsLoop.cancel(batchDelayTask)
                    eventsLoop.schedule(batchDelayTask, 750L, TimeUnit.MILLISECONDS) {
                        reader.command(DatecsSoftwareUpdater.Command.RunCommand(commandBuilder))
                    }
                } else {
                    reader.command(DatecsSoftwareUpdater.Command.RunCommand(commandBuilder))
                }

                return
            }

            // Every command has a result, so the finalize command is sent through SetRebooting,
            // which leads into onRebooting.
            val commandBuilder = status.context.finalizeCommand.builder()
            reader.command(DatecsSoftwareUpdater.Command.SetRebooting(commandBuilder))
        }

        private fun onInProgress() {
            reader.command(DatecsSoftwareUpdater.Command.SetBatch)
        }

        private fun onPreparing(
            networkState: State,
            state: DatecsReader.State.UpdateStarted,
            status: DatecsSoftwareUpdater.Status.Preparing
        ) {
            // The session id in text form is matched against the hash of the update stored for
            // this tag.
            val session = status.context.session.toString()
            val update = storage.get(tag)

            // A stored update for the same session is resumed with its saved commands and context,
            // with no network request and no connectivity or login check.
            if (update != null && update.hash == session) {
                val context = DatecsSoftwareUpdater.UpdateContext(
                    status.context.session,
                    update.context,
                    status.context.finalizeCommand,
                    status.context.networkClient
                )

                reader.command(DatecsSoftwareUpdater.Command.SetInProgress(update.commands, context))
                return
            }

            // Connectivity is checked before login, so a reader that is both offline and logged
            // out fails with NetworkError.
            if (networkState is State.HasNoInternetConnection) {
                reader.command(DatecsSoftwareUpdater.Command.SetFailed(UpdateReaderError.NetworkError))
                return
            }

            if (!networkState.isAuthorized) {
                reader.command(DatecsSoftwareUpdater.Command.SetFailed(UpdateReaderError.AuthRequired))
                return
            }

            // The request carries app, platform and last known location data, the reader's update
            // context and responses, and its serial number.
            val request = UpdateRequest
                .create(
                    appInfo,
                    platformInfo,
                    locationInfo.lastKnown
                )
                .context(status.context.context)
                .responses(status.responses)
                .protocolState("RESPONSE_FROM_READER")
                .serial(state.info.serial)

            sendRequest(
                status.context.networkClient,
                request,
                FetchCallback(
                    logger,
                    ::onRequestSucceed,
                    ::onRequestFailed,
                    session
                )
            )
        }

        fun onRebooting(
            networkState: State,
            state: DatecsReader.State.UpdateRebooting
        ) {
            val status = state.stats.updateStatus

            if (status !is DatecsSoftwareUpdater.Status.InProgress) {
                throw AssertionError("Not expected status [$status] for current state $state")
            }

            // The timeout is armed before the online check, so it still applies when results are
            // not reported; onApplying and unregister cancel it, and if it fires the reader gets
            // RebootTimeout.
            eventsLoop.schedule(rebootTask, 120L, TimeUnit.SECONDS) {
                reader.command(DatecsSoftwareUpdater.Command.RebootTimeout)
            }

            if (networkState is State.HasNoInternetConnection || !networkState.isAuthorized) {
                // The results are only reported while online and logged in
                return
            }

            val request = UpdateRequest
                .create(
                    appInfo,
                    platformInfo,
                    locationInfo.lastKnown
                )
                .context(status.context.context)
                .responses(status.results)
                .protocolState("RESPONSE_FROM_READER")
                .serial(state.info.serial)

            sendRequest(
                status.context.networkClient,
                request,
                ReportCallback(logger)
            )
        }

        fun onRequestFailed(reason: UpdateReaderError) {
            reader.command(DatecsSoftwareUpdater.Command.SetFailed(reason))
        }

        fun onRequestSucceed(update: Update) {
            // The update is stored under the tag before Restart, so a later Preparing step can
            // find it with storage.get(tag) and resume from it.
            storage.store(tag, update)
            reader.command(DatecsSoftwareUpdater.Command.Restart)
        }

        fun onStarted(networkState: State, state: DatecsReader.State.UpdateStarted) {
            val status = state.stats.updateStatus

            // Only Preparing and InProgress are valid when an update starts; any other status
            // throws AssertionError.
            when (status) {
                is DatecsSoftwareUpdater.Status.Preparing -> onPreparing(networkState, state, status)
                is DatecsSoftwareUpdater.Status.InProgress -> onInProgress()
                else -> throw AssertionError("Not expected status [$status] for current state $state")
            }
        }

        private fun sendRequest(
            client: NetworkClient,
            requestBody: UpdateRequest,
            callback: NetworkClient.Callback
        ) {
            client.request(
                "datecs/readersoftware/update",
                requestBody.build(),
                callback
            )
        }

        fun register() {
            // All three observers are added with eventsLoop, so their callbacks run on the same
            // loop as the scheduled batch and reboot tasks.
            network.state.addObserver(networkObserver, eventsLoop)
            authState.addObserver(authStateObserver, eventsLoop)
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            // The pending batch and reboot tasks are cancelled here.
            eventsLoop.cancel(batchDelayTask)
            eventsLoop.cancel(rebootTask)
            network.state.removeObserver(networkObserver)
            authState.removeObserver(authStateObserver)
            reader.state.removeObserver(readerStateObserver)
        }
    }
}
