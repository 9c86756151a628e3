/*
 * Runs the configuration conversation for card readers, keeping one observer per tag. Each
 * observer watches network state, user config and the reader's state, and folds them into one
 * shared State value holding connectivity, user info and a session number. Reader states pick a
 * reducer. The reducer then either sends a command back to the reader, reuses a stored
 * configuration, or posts a request to the backend. Backend answers come back through a callback
 * bound to the session that sent the request. That answer is used only if that session is still
 * current, and it then turns into a batch of reader commands, a finished configuration or a
 * failure.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.auth.model.CurrencyId
import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationInfo
import com.zalsavel.payments.android.readers.R
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator.Command
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator.Error
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.network.ResponseParser
import com.zalsavel.payments.android.readers.storage.ConfigurationStorage

import java.io.IOException
import org.json.JSONObject

/**
 * Holds the per-tag observers. The map is only read or changed while holding this instance's lock.
 * Observers are attached to and detached from their sources outside that lock.
 */
internal class ReaderConfiguratorImpl(
    private val storage: ConfigurationStorage,
    private val network: Network,
    private val appInfo: AppInfo,
    private val platform: Platform,
    private val locationInfo: LocationInfo,
    private val userConfig: com.zalsavel.android.commons.state.State<UserConfig?>,
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : ReaderConfigurator {
    /**
     * Keyed by the tag passed to register; at most one observer per tag.
     */
    private val observers: MutableMap<String, ReaderStateObserver> = mutableMapOf()

    /**
     * Removes under the lock and unregisters afterwards. An unknown tag removes nothing and
     * unregisters nothing.
     */
    override fun forget(tag: String) {
        val observer = synchronized(this@ReaderConfiguratorImpl) {
            observers.remove(tag)
        }
        observer?.unregister()
    }

    /**
     * Add card reader to observation.
     *
     * @param tag Observer tag used for internal caching by different tag
     */
    override fun register(
        tag: String,
        model: ReaderModel,
        reader: Reader
    ) {
        // The duplicate check and the insertion happen in the same locked block, so two concurrent
        // registrations with the same tag cannot both succeed; the second throws AssertionError.
        val observer = synchronized(this@ReaderConfiguratorImpl) {
            if (tag in observers) {
                throw AssertionError("Reader with tag '$tag' already registered")
            }
            ReaderStateObserver(
                tag,
                reader,
                storage,
                network,
                appInfo,
                platform,
                locationInfo,
                userConfig,
                translations,
                ConfigurationValidator.Companion::create
            ).also { observers[tag] = it }
        }
        // The observer is put in the map before it starts receiving events, so a forget that runs
        // afterwards can always find and detach it.
        observer.register(eventsLoop)

    }

    /**
     * Per-reader state machine. Three observers update one MutableState, and the reducers send
     * commands to the reader as side effects while computing the next State. The reducers for
     * reader states return the State unchanged, except the NotConfigured one, which stores a new
     * session number.
     */
    class ReaderStateObserver(
        private val tag: String,
        private val reader: Reader,
        private val storage: ConfigurationStorage,
        private val network: Network,
        private val appInfo: AppInfo,
        private val platform: Platform,
        private val locationInfo: LocationInfo,
        private val userConfig: com.zalsavel.android.commons.state.State<UserConfig?>,
        private val translations: Translations,
        private val configurationValidatorFactory: (CardReaderInfo) -> ConfigurationValidator,
        private val responseParser: ResponseParser = ResponseParser.create()
    ) {

        /**
         * Each branch smart-casts readerState, so Kotlin picks the reduce overload for that exact
         * type. Any other reader state goes to cleanupSession, which drops the session so that
         * late backend answers are ignored.
         */
        private val readerStateObserver = object : StateObserver<ReaderState> {
            override fun onNext(readerState: ReaderState) {
                state.update { current ->
                    when (readerState) {
                        is ReaderState.NotConfigured -> {
                            reduce(current, readerState)
                        }

                        is ReaderConfigurator.State.Started -> {
                            reduce(current, readerState)
                        }

                        is ReaderConfigurator.State.BatchResult -> {
                            reduce(current, readerState)
                        }

                        is ReaderConfigurator.State.Batch -> {
                            reduce(current, readerState)
                        }

                        is ReaderConfigurator.State.CommunicationFinished -> {
                            reduce(current, readerState)
                        }

                        else -> cleanupSession(current)
                    }
                }
            }
        }

        /**
         * Returns the same instance when the session is already 0. Otherwise it rebuilds the same
         * connectivity variant with the user info kept and the session set to 0, which no
         * callback's captured session is compared against successfully unless it was also 0.
         */
        fun cleanupSession(current: State) = if (current.session == 0L) {
            current
        } else when (current) {
            is State.HasInternetConnection -> State.HasInternetConnection(
                userInfo = current.userInfo,
                session = 0
            )

            is State.HasNoInternetConnection -> State.HasNoInternetConnection(
                userInfo = current.userInfo,
                session = 0
            )
        }

        /**
         * Only the connectivity variant changes; user info and session are carried over. Unknown
         * counts as offline, so a Started or BatchResult seen before the first Connected report
         * fails with NetworkError.
         */
        private val networkObserver = object : StateObserver<Network.State> {
            override fun onNext(networkState: Network.State) {
                state.update { current ->
                    when (networkState) {
                        is Network.State.Unknown, is Network.State.Disconnected -> {
                            State.HasNoInternetConnection(
                                current.userInfo,
                                current.session
                            )
                        }

                        is Network.State.Connected -> {
                            State.HasInternetConnection(
                                current.userInfo,
                                current.session
                            )
                        }
                    }
                }
            }
        }

        /**
         * User info is built only when config, its userInfo and the UUID are all present. Any
         * missing piece yields null, which makes the Started, BatchResult and
         * CommunicationFinished reducers fail with AuthRequired.
         */
        private val userConfigObserver = object : StateObserver<UserConfig?> {
            override fun onNext(config: UserConfig?) {
                val userInfo = config?.userInfo
                val userUUID = userInfo?.userUUID
                val info = if (config != null && userInfo != null && userUUID != null) {
                    UserInfo(
                        id = userUUID,
                        infoHash = config.userInfoHash,
                        currency = userInfo.currency
                    )
                } else {
                    null
                }
                // Keeps the current connectivity variant and session; only the user info is
                // replaced, including being cleared to null.
                state.update { current ->
                    when (current) {
                        is State.HasInternetConnection -> {
                            State.HasInternetConnection(
                                userInfo = info,
                                session = current.session
                            )
                        }

                        is State.HasNoInternetConnection -> {
                            State.HasNoInternetConnection(
                                userInfo = info,
                                session = current.session
                            )

                        }
                    }
                }
            }
        }
        /**
         * Starts as connected, with no user and session 0, until the network and user config
         * observers report.
         */
        private val state: MutableState<State> = MutableState.create(
            State.HasInternetConnection(userInfo = null, session = 0L)
        )

        /**
         * Opens a new session. Its number is the boot-relative clock value, so each NotConfigured
         * gets a fresh value. For example, if NotConfigured arrives at 120000, the context and the
         * stored session both become 120000, and later callbacks must carry 120000 to be acted on.
         */
        private fun reduce(
            current: State,
            readerState: ReaderState.NotConfigured
        ): State {

            val session = platform.clock.timeSinceBoot
            val message = translations.translate(Translations.LocaleSource.Account, R.string.reader_display_reading_card)
            // The network client is captured in the context here and later used by sendRequest for
            // every request of this session.
            val context = ReaderConfigurator.ConfigurationContext(
                sessionNumber = session,
                networkClient = network.planet()
            )

            reader.command(Command.Start(message, context))
            // Only the session changes; the connectivity variant and user info are kept.
            return when (current) {
                is State.HasInternetConnection -> {
                    State.HasInternetConnection(
                        userInfo = current.userInfo,
                        session = session
                    )
                }

                is State.HasNoInternetConnection -> {
                    State.HasNoInternetConnection(
                        userInfo = current.userInfo,
                        session = session
                    )
                }
            }
        }

        /**
         * The checks run in this order: no user gives AuthRequired. A usable stored configuration
         * gives SetDone without a network call. Being offline gives NetworkError. A stored
         * CONFIGURATION batch with context is replayed on the reader. Otherwise a
         * READY_TO_ISSUE_COMMAND request goes to the backend. The State itself is never changed
         * here.
         */
        private fun reduce(
            current: State,
            readerState: ReaderConfigurator.State.Started
        ): State {
            if (current.userInfo == null) {
                reader.command(
                    Command.SetFailed(
                        Error.AuthRequired,
                        translations.translate(Translations.LocaleSource.Account, R.string.reader_configuration_failed)
                    )
                )
                return current
            }

            // 22 is the configuration contract version
            val configuration = storage.get(
                tag = tag,
                userId = current.userInfo.id,
                userInfoHash = current.userInfo.infoHash,
                contractVersion = 22
            )
            // All three must hold: something is stored for this tag, user, hash and contract
            // version; the reader model allows skipping; and isUpToDate accepts the current wall
            // time and the reader's software info.
            if (
                configuration != null &&
                readerState.info.model.canSkipConfiguration &&
                configuration.isUpToDate(
                    currentTime = platform.clock.currentWallTime,
                    info = readerState.info.software
                )
            ) {
                Log.readerConfigurator.d("Configuration is up to date. Skip backend request")
                reader.command(
                    Command.SetDone(
                        configuration = configuration
                    )
                )
                return current
            }

            // This comes after the stored-configuration check, so an up-to-date configuration
            // still completes while offline.
            if (current is State.HasNoInternetConnection) {
                reader.command(
                    Command.SetFailed(
                        Error.NetworkError,
                        translations.translate(Translations.LocaleSource.Account, R.string.reader_configuration_network_error)
                    )
                )
            } else {
                // A stored configuration that failed the freshness check can still carry a
                // CONFIGURATION batch. It is replayed only when its context is present; otherwise
                // a fresh backend conversation starts.
                val configurationBatch = configuration?.namedCommands?.get("CONFIGURATION")
                val context = configurationBatch?.context
                if (configurationBatch != null && context != null) {
                    reader.command(
                        Command.Batch(
                            commands = configurationBatch.commands,
                            context = context
                        )
                    )
                } else {
                    // This first request carries only app, platform, location, serial and
                    // identifier; currency and context are added only when reader results are
                    // sent.
                    val request = ConfigRequest.create(
                        appInfo = appInfo,
                        platformInfo = platform.info,
                        locationInfo = locationInfo.lastKnown
                    )
                        .serial(readerState.info.serial)
                        .identifier(
                            readerState.info.model.identifier(
                                readerState.info.capabilities
                            )
                        )
                        .protocolState("READY_TO_ISSUE_COMMAND")

                    // The session from State, not from the reader state, is bound to the callback,
                    // so the answer is checked against the session opened by the NotConfigured
                    // reducer.
                    sendRequest(
                        url = readerState.info.model.configurationUrl(),
                        context = readerState.configurationContext,
                        session = current.session,
                        info = readerState.info,
                        request = request.build()
                    )
                }
            }
            return current
        }

        /**
         * Unlike the Started reducer, connectivity is checked before the user. Being offline fails
         * with NetworkError even when no user is set.
         */
        private fun reduce(
            current: State,
            readerState: ReaderConfigurator.State.BatchResult
        ): State {
            if (current is State.HasNoInternetConnection) {
                reader.command(
                    Command.SetFailed(
                        Error.NetworkError,
                        translations.translate(Translations.LocaleSource.Account, R.string.reader_configuration_network_error)
                    )
                )
            } else {
                if (current.userInfo == null) {
                    reader.command(
                        Command.SetFailed(
                            Error.AuthRequired,
                            translations.translate(Translations.LocaleSource.Account, R.string.reader_configuration_failed)
                        )
                    )
                    return current
                }
                // Sends the reader's results back with protocol state RESPONSE_FROM_READER, the
                // user's currency name and the context from the batch, so the backend can continue
                // the same conversation.
                val request = ConfigRequest.create(
                    appInfo = appInfo,
                    platformInfo = platform.info,
                    locationInfo = locationInfo.lastKnown
                )
                    .serial(readerState.info.serial)
                    .identifier(
                        readerState.info.model.identifier(
                            readerState.info.capabilities
                        )
                    )
                    .protocolState("RESPONSE_FROM_READER")
                    .responses(readerState.results)
                    .currency(current.userInfo.currency.name)
                    .context(readerState.context)

                sendRequest(
                    url = readerState.info.model.configurationUrl(),
                    context = readerState.configurationContext,
                    session = current.session,
                    info = readerState.info,
                    request = request.build()
                )
            }
            return current
        }

        /**
         * Reducer which issues next commands from batch one by one
         */
        private fun reduce(
            current: State,
            readerState: ReaderConfigurator.State.Batch
        ): State {
            // The number of results received is the index of the next command. For example, with 3
            // commands and 1 result, commands[1] is sent. Once 3 results exist, all of them go
            // back as one BatchResult with the batch context.
            val answers = readerState.results.size
            if (answers < readerState.commands.size) {
                reader.command(
                    Command.BatchCommand(
                        command = (readerState.commands[answers] as ParametrisedCommand).builder()
                    )
                )
            } else {
                reader.command(
                    Command.BatchResult(
                        results = readerState.results,
                        context = readerState.context
                    )
                )
            }
            return current
        }

        /**
         * Turns the finished conversation into a configuration stamped with the current wall time,
         * which the Started reducer later passes to isUpToDate. It stores the configuration and
         * then reports SetDone.
         */
        private fun reduce(
            current: State,
            readerState: ReaderConfigurator.State.CommunicationFinished
        ): State {
            if (current.userInfo == null) {
                reader.command(
                    Command.SetFailed(
                        Error.AuthRequired,
                        translations.translate(Translations.LocaleSource.Account, R.string.reader_configuration_failed)
                    )
                )
                return current
            }

            val configuration = ReaderConfiguration.create(
                configTime = platform.clock.currentWallTime,
                software = readerState.info.software,
                pinByPassSupport = readerState.pinByPassSupport,
                softwareUpdate = readerState.softwareUpdate,
                namedCommands = readerState.namedCommands
            )

            // These keys, including contract version 22, must match the storage.get lookup in the
            // Started reducer, or the stored configuration is never found again.
            storage.store(
                tag = tag,
                userId = current.userInfo.id,
                userInfoHash = current.userInfo.infoHash,
                contractVersion = 22,
                configuration = configuration
            )

            reader.command(Command.SetDone(configuration = configuration))
            return current
        }

        /**
         * The request goes through the client captured in the session's context. The callback
         * captures the session and reader info so the answer can be checked and processed later.
         */
        private fun sendRequest(
            url: String,
            context: ReaderConfigurator.ConfigurationContext,
            session: Long,
            info: CardReaderInfo,
            request: JSONObject
        ) {
            context.networkClient.request(url, request, ConfigurationCallback(session, info))
            Log.readerConfigurator.d("App -> Backend $request")
        }

        /**
         * Events from all three sources are delivered on the given loop. unregister removes the
         * same three observers.
         */
        fun register(eventsLoop: EventsLoop) {
            network.state.addObserver(networkObserver, eventsLoop)
            userConfig.addObserver(userConfigObserver, eventsLoop)
            reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        fun unregister() {
            network.state.removeObserver(networkObserver)
            userConfig.removeObserver(userConfigObserver)
            reader.state.removeObserver(readerStateObserver)
        }

        /**
         * Acts only if the session that sent the request is still current. For example, a request
         * sent in session 120000 whose reader meanwhile moved to another state (session reset to
         * 0) or reached a new NotConfigured is dropped, whether it fails or succeeds. The State is
         * returned unchanged either way.
         */
        inner class ConfigurationCallback(
            val session: Long,
            val readerInfo: CardReaderInfo
        ) : NetworkClient.Callback {

            override fun onFailure(e: IOException) {
                Log.readerConfigurator.e("Request failed", e)
                state.update { current ->
                    if (session == current.session) {
                        reader.command(
                            Command.SetFailed(
                                Error.NetworkError,
                                translations.translate(Translations.LocaleSource.Account, R.string.reader_configuration_network_error)
                            )
                        )
                    }
                    current
                }
            }

            override fun onResponse(response: NetworkClient.Response) {
                state.update { current ->
                    if (session == current.session) {
                        processResponse(readerInfo, response)
                    }
                    current
                }
            }
        }

        /**
         * Each check that fails sends one SetFailed and stops. A failing HTTP code gives
         * BackendError; an empty body gives EmptyResponse; a parsed status other than 200 gives
         * BackendError; a missing payload gives EmptyPayload. Only then is the protocol state
         * dispatched. An IOException thrown during processing is reported as NetworkError; other
         * exceptions are not caught here.
         */
        fun processResponse(
            readerInfo: CardReaderInfo,
            response: NetworkClient.Response
        ) {
            try {
                if (!response.isSuccessful) {
                    Log.readerConfigurator.d("App <- Backend http code: ${response.code}")
                    reader.command(
                        Command.SetFailed(
                            Error.BackendError,
                            translations.translate(Translations.LocaleSource.Account, R.string.reader_configuration_failed)
                        )
                    )
                    return
                }
                val body = response.body()
                Log.readerConfigurator.d("App <- Backend $body")

                if (body.isNullOrEmpty()) {
                    reader.command(
                        Command.SetFailed(
                            Error.EmptyResponse,
                            translations.translate(Translations.LocaleSource.Account, R.string.reader_configuration_failed)
                        )
                    )
                    return
                }
                val responsePayload =
                    responseParser.parse(body)

                // The status inside the parsed body is checked separately from the HTTP code, so a
                // successful HTTP response can still fail here.
                if (responsePayload.status != 200) {
                    reader.command(
                        Command.SetFailed(
                            Error.BackendError,
                            translations.translate(Translations.LocaleSource.Account, R.string.reader_configuration_failed)
                        )
                    )
                    // A body status of 503 also invalidates the URL; a 404 only reports the
                    // failure.
                    if (responsePayload.status in 500..599) {
                        response.invalidateUrl()
                    }
                    return
                }

                if (!responsePayload.hasPayload) {
                    reader.command(
                        Command.SetFailed(
                            Error.EmptyPayload,
                            translations.translate(Translations.LocaleSource.Account, R.string.reader_configuration_failed)
                        )
                    )
                    return
                }
                // Parsed only after hasPayload is confirmed.
                val payload = responsePayload.payload<ConfigPayload>(ConfigPayloadParser())

                Log.readerConfigurator.d("Processing new protocol state: ${payload.state}")

                // ISSUE_READER_COMMAND starts a reader batch and needs a context.
                // COMMUNICATION_FINISHED must pass the reader's validator. Any other state fails
                // with UnsupportedConversation.
                when (payload.state) {
                    "ISSUE_READER_COMMAND" -> {
                        if (payload.context != null) {
                            reader.command(
                                Command.Batch(
                                    commands = payload.commands,
                                    context = payload.context
                                )
                            )
                        } else {
                            reader.command(
                                Command.SetFailed(
                                    Error.EmptyContext,
                                    translations.translate(Translations.LocaleSource.Account, R.string.reader_configuration_failed)
                                )
                            )
                        }
                    }
                    "COMMUNICATION_FINISHED" -> {
                        // A validator is built from the reader info for each response through the
                        // factory; register supplies ConfigurationValidator.Companion::create.
                        val validator = configurationValidatorFactory(readerInfo)
                        if (validator.isValid(payload)) {
                            reader.command(
                                Command.FinishCommunication(
                                    namedCommands = payload.namedCommands,
                                    softwareUpdate = payload.softwareUpdate,
                                    pinByPassSupport = payload.pinByPassSupport
                                )
                            )
                        } else {
                            Log.readerConfigurator.e("Configuration response payload is not valid")
                            reader.command(
                                Command.SetFailed(
                                    Error.InvalidConfiguration,
                                    translations.translate(Translations.LocaleSource.Account, R.string.reader_configuration_failed)
                                )
                            )
                        }
                    }
                    else -> {
                        Log.readerConfigurator.e("Unsupported conversation ${payload.state}")
                        reader.command(
                            Command.SetFailed(
                                Error.UnsupportedConversation,
                                translations.translate(Translations.LocaleSource.Account, R.string.reader_configuration_failed)
                            )
                        )
                    }
                }
            } catch (e: IOException) {
                Log.readerConfigurator.e("Response processing failed", e)
                reader.command(
                    Command.SetFailed(
                        Error.NetworkError,
                        translations.translate(Translations.LocaleSource.Account, R.string.reader_configuration_network_error)
                    )
                )
            }
        }

        /**
         * id and infoHash are the storage keys for this user's configuration; currency is sent
         * with reader results.
         */
        class UserInfo(
            val id: String,
            val infoHash: String,
            val currency: CurrencyId
        )

        /**
         * The two variants differ only in connectivity. Every transition either rebuilds the same
         * variant or switches variant, carrying userInfo and session over.
         */
        sealed class State constructor(
            val userInfo: UserInfo?,
            val session: Long
        ) {
            class HasInternetConnection(
                userInfo: UserInfo?,
                session: Long
            ) : State(userInfo, session)

            class HasNoInternetConnection(
                userInfo: UserInfo?,
                session: Long
            ) : State(userInfo, session)
        }
    }

}
