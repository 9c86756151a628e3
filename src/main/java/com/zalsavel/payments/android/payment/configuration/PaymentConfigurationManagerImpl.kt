/*
 * Keeps the card payment configuration for the signed-in user as a state machine. The network and
 * profile observers, the HTTP callback and the retry timer turn events into Actions. action()
 * posts each Action onto the events loop, and the per-state reduce extensions pick the next State.
 * Side effects live in mutate, which gets the previous and next state: entering Loading reads the
 * file cache or sends a getconfig request, entering WaitingForRetry schedules a Retry, entering
 * HasConfiguration with a fetched configuration writes the cache, and tipping edits go to
 * TippingSettingsStorage.
 */
package com.zalsavel.payments.android.payment.configuration

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.auth.model.UserInfo
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.tipping.core.GratuityRequestType
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.payment.tipping.TippingSettingsStorage
import com.zalsavel.payments.android.payment.toPaymentMethodConfiguration
import java.io.DataInputStream
import java.io.DataOutputStream
import java.io.File
import java.io.IOException
import java.util.Currency
import java.util.concurrent.TimeUnit

/**
 * Takes its inputs from the profile and network states registered in init; profile is used only
 * there and is not kept as a field.
 */
class PaymentConfigurationManagerImpl(
    private val appInfo: AppInfo,
    private val platform: Platform,
    private val cacheFile: File,
    private val network: Network,
    profile: com.zalsavel.android.commons.state.State<UserConfig?>,
    private val storage: TippingSettingsStorage,
    private val parser: PaymentConfigurationResponseParser,
    private val loop: EventsLoop = EventsLoop.background,
    private val reporter: PaymentConfigurationAnalyticsReporter
) : PaymentConfigurationManager {
    /**
     * Starts in Offline whatever the network and profile are, and the observers added in init move
     * it on. mutate is passed in here and gets the old and new state, so loading, caching and
     * persistence follow state changes, not the actions themselves.
     */
    override val state: MutableState<PaymentConfigurationManager.State> =
        MutableState.create(PaymentConfigurationManager.State.Offline, ::mutate)

    /**
     * Set only when a configuration comes from the cache. mutate compares it by identity (!==) so
     * that configuration is not saved again. Nothing clears it.
     */
    private var restoredConfig: PaymentConfiguration? = null

    /**
     * Handles the reply to one getconfig request made for one UserConfig. Each path below ends in
     * one Action: ConfigData on success, RequestFailed otherwise. Both carry the user the request
     * was made for, which lets the Loading reducer drop answers meant for an older user.
     */
    class ResponseCallback(
        private val user: UserConfig,
        private val parser: PaymentConfigurationResponseParser,
        private val tippingSettingsStorage: TippingSettingsStorage,
        private val action: (PaymentConfigurationManager.Action) -> Unit
    ) :
        NetworkClient.Callback {
        /**
         * Builds the tipping part of the configuration. Returns null when the response has no
         * gratuity block or names a style it does not know.
         */
        private fun toConfig(userInfo: UserInfo, gratuity: PaymentConfigurationResponse.GratuityConfiguration?): PaymentConfiguration.Gratuity? {
            val gratuityOptions = gratuity ?: return null
            // The beta feature overrides the server's style: it always gives Percent with the
            // presets stored for this user, even when the response says TOTAL_AMOUNT.
            val depsPercentageStyle = if (userInfo.betaFeatures.contains("terminal-percentage-tipping")) {
                val selectedPresets = tippingSettingsStorage.getTippingPercentages(userInfo.userUUID)
                GratuityRequestType.Percent(selectedPresets)
            } else {
                // Without the beta feature only the two named styles map. Any other string returns
                // null from the whole method, so no gratuity configuration is built.
                when (gratuityOptions.style) {
                    "TOTAL_AMOUNT" ->
                        GratuityRequestType.Total
                    "EXTRA_AMOUNT" ->
                        GratuityRequestType.Extra
                    else ->
                        return null
                }
            }

            // Falls back to 25 when the profile value is missing or is not an integer string. For
            // example "30" gives 30, while "12.5" or "abc" throw NumberFormatException and give
            // 25.
            val maxPercentage = try {
                userInfo.gratuityAmountMaxPercentage?.toInt()
            } catch (e: NumberFormatException) {
                null
            } ?: 25

            // Enabled on the profile comes from the GRATUITY feature and the on/off switch from
            // storage. The last flag is true for any currencyExponent other than the exact string
            // "02".
            return PaymentConfiguration.Gratuity(
                depsPercentageStyle,
                "GRATUITY" in userInfo.features,
                tippingSettingsStorage.isTippingEnabled(userInfo.userUUID),
                gratuityOptions.minimumVersion,
                maxPercentage,
                gratuityOptions.currencyExponent != "02"
            )
        }

        /**
         * Passes the installment limits through unchanged; null when the response has no
         * installments block.
         */
        private fun toConfig(item: PaymentConfigurationResponse.InstallmentsConfiguration?): PaymentConfiguration.Installments? {
            val installmentConfiguration = item ?: return null
            return PaymentConfiguration.Installments(installmentConfiguration.minAmount, installmentConfiguration.options)
        }

        /**
         * A transport failure, with no HTTP response at all, is reported like any other failed
         * request, so Loading moves to WaitingForRetry.
         */
        override fun onFailure(e: IOException) {
            Log.paymentConfiguration.e("Request failed", e)
            action(PaymentConfigurationManager.Action.RequestFailed(user))
        }

        override fun onResponse(response: NetworkClient.Response) {
            try {
                // Checks the HTTP status first. The payload code checked below is separate and is
                // only read once the HTTP call itself succeeded.
                if (!response.isSuccessful) {
                    Log.paymentConfiguration.d("App <- Backend http code: ${response.code}")
                    action(PaymentConfigurationManager.Action.RequestFailed(user))
                    return
                }
                val body = response.body()

                Log.paymentConfiguration.d("App <- Backend $body")

                // An empty body counts as a failure and is not parsed.
                if (body == null) {
                    action(PaymentConfigurationManager.Action.RequestFailed(user))
                    return
                }
                val parsed = parser.parse(body)

                // parsed.code is the code inside the parsed payload: 200 builds a configuration,
                // 500–599 fails and invalidates the URL, and anything else just fails. For example
                // HTTP 200 with payload code 503 takes the 5xx branch.
                when (parsed.code) {
                    200 -> {
                        // Currency and payment methods come from the user's profile, not from the
                        // response. Only account type selection, installments and gratuity come
                        // from the parsed payload.
                        val configuration = PaymentConfiguration(
                            Currency.getInstance(user.userInfo.currency.name),
                            user.transactionConfig.toPaymentMethodConfiguration(),
                            parsed.accountTypeSelectionEnabled,
                            toConfig(parsed.installments),
                            toConfig(user.userInfo, parsed.gratuity)
                        )
                        action(PaymentConfigurationManager.Action.ConfigData(user, configuration))
                    }
                    in 500..599 -> {
                        action(PaymentConfigurationManager.Action.RequestFailed(user))
                        // Only server errors reported in the payload call invalidateUrl; all other
                        // failures leave the URL as it is.
                        response.invalidateUrl()
                    }
                    else -> {
                        action(PaymentConfigurationManager.Action.RequestFailed(user))
                    }
                }
            } catch (e: IOException) {
                // Catches IOException thrown while reading the body or parsing it; other exception
                // types are not caught here.
                Log.paymentConfiguration.e("Response processing failed", e)
                action(PaymentConfigurationManager.Action.RequestFailed(user))
            }
        }
    }

    /**
     * Turns profile changes into UserLogout when the profile is null and UserUpdate otherwise.
     */
    private val profileObserver: StateObserver<UserConfig?> = object : StateObserver<UserConfig?> {
        override fun onNext(userConfig: UserConfig?) {
            if (userConfig == null) {
                action(PaymentConfigurationManager.Action.UserLogout)
            } else {
                action(PaymentConfigurationManager.Action.UserUpdate(userConfig))
            }
        }
    }

    /**
     * Only Connected and Disconnected are mapped; any other Network.State produces no action.
     */
    private val networkObserver: StateObserver<Network.State> = object : StateObserver<Network.State> {
        override fun onNext(networkState: Network.State) {
            if (networkState is Network.State.Disconnected) {
                action(PaymentConfigurationManager.Action.IsOffline)
            } else if (networkState is Network.State.Connected) {
                action(PaymentConfigurationManager.Action.IsOnline)
            }
        }
    }

    /**
     * True when the UUID or the info hash differs. Other UserConfig fields are ignored, so two
     * configs that differ only elsewhere count as the same user.
     */
    private fun isUserDataChanged(current: UserConfig, config: UserConfig): Boolean {
        return current.userInfo.userUUID != config.userInfo.userUUID || current.userInfoHash != config.userInfoHash
    }

    /**
     * Called from mutate when Loading starts or when its user changes.
     */
    private fun loadPaymentConfig(user: UserConfig) {
        // A cache hit skips the network. The cached data still goes through action like a network
        // reply, so the Loading reducer checks the user before accepting it.
        val cachedConfig = restoreCache(user)
        if (cachedConfig != null) {
            restoredConfig = cachedConfig
            action(PaymentConfigurationManager.Action.ConfigData(user, cachedConfig))
            return
        }

        val request = PaymentConfigurationRequest.create(appInfo, platform.info)
            .build()

        Log.paymentConfiguration.d("App -> Backend $request")

        // The callback gets the UserConfig used for this request, so every reply is tagged with
        // it, and ::action routes replies back through the loop.
        network.planet().request("cardpayment/getconfig", request, ResponseCallback(user, parser, storage, ::action))
    }

    /**
     * Reducer for Offline. IsOnline goes to NoConfiguration and UserUpdate goes to
     * WaitingForNetwork; every other action, including ConfigData and tipping edits, is ignored.
     * Trace: Offline + UserUpdate(u) gives WaitingForNetwork(u), then IsOnline gives Loading(u).
     * If IsOnline comes first, Offline gives NoConfiguration, and UserUpdate(u) then gives
     * Loading(u).
     */
    private fun reduce(current: PaymentConfigurationManager.State.Offline, action: PaymentConfigurationManager.Action): PaymentConfigurationManager.State {
        return when (action) {
            is PaymentConfigurationManager.Action.IsOnline -> {
                PaymentConfigurationManager.State.NoConfiguration
            }
            is PaymentConfigurationManager.Action.IsOffline -> {
                current
            }
            is PaymentConfigurationManager.Action.RequestFailed -> {
                current
            }
            is PaymentConfigurationManager.Action.Retry -> {
                current
            }
            is PaymentConfigurationManager.Action.UserLogout -> {
                current
            }
            is PaymentConfigurationManager.Action.UserUpdate -> {
                PaymentConfigurationManager.State.WaitingForNetwork(action.user)
            }

            is PaymentConfigurationManager.Action.ConfigData -> {
                current
            }

            is PaymentConfigurationManager.Action.EnableTipping -> {
                current
            }

            is PaymentConfigurationManager.Action.DisableTipping -> {
                current
            }

            is PaymentConfigurationManager.Action.UpdateTippingPresets -> {
                current
            }
        }
    }

    /**
     * Returns the cached configuration only if every header field matches. Any mismatch, a missing
     * file or an IOException, including one from a truncated file, gives null, and the caller then
     * falls back to the network.
     */
    private fun restoreCache(user: UserConfig): PaymentConfiguration? {
        try {
            if (!cacheFile.exists()) {
                return null
            }

            // Cache layout: version, creation time, owner UUID, owner info hash, configuration
            cacheFile.inputStream().use { input ->
                val stream = DataInputStream(input)
                val version = stream.readInt()
                // Because use is inline, this return leaves restoreCache itself, and the file is
                // still closed.
                if (version != 2) {
                    return null
                }

                val createdMillisAt = stream.readLong()
                // Age in the units of currentWallTime, the same clock that saveCache stamps with.
                // A clock set back makes diff negative, which passes the check.
                val diff = platform.clock.currentWallTime - createdMillisAt
                if (diff > CACHE_TTL) {
                    return null
                }

                val ownerUserUUID = stream.readUTF()
                // A cache written for a null UUID holds "", which never equals a null UUID here,
                // so that cache is never restored.
                if (ownerUserUUID != user.userInfo.userUUID) {
                    return null
                }

                val ownerUserInfoHash = stream.readUTF()
                if (ownerUserInfoHash != user.userInfoHash) {
                    return null
                }

                // The rest of the stream is read by PaymentConfiguration.deserialize, so it has to
                // mirror config.serialize in saveCache.
                return PaymentConfiguration.deserialize(stream, user.userInfo, storage)
            }
        } catch (e: IOException) {
            Log.paymentConfiguration.e("Error while restoring cache", e)
        }
        return null
    }

    /**
     * Writes the header that restoreCache checks, field by field in the same order, so a change on
     * one side needs the matching change on the other. An IOException is only logged.
     */
    private fun saveCache(user: UserConfig, config: PaymentConfiguration) {
        try {
            if (!cacheFile.exists()) {
                cacheFile.createNewFile()
            }

            cacheFile.outputStream().use { output ->
                val stream = DataOutputStream(output)
                stream.writeInt(2)
                stream.writeLong(platform.clock.currentWallTime)
                stream.writeUTF(user.userInfo.userUUID ?: "")
                stream.writeUTF(user.userInfoHash)
                config.serialize(stream)
            }
        } catch (e: IOException) {
            Log.paymentConfiguration.e("Error while saving cache", e)
        }
    }

    /**
     * Runs after the properties above are set, because Kotlin initializes in declaration order.
     * Placed above the observer fields, it would register null observers.
     */
    init {
        network.state.addObserver(networkObserver, loop)
        profile.addObserver(profileObserver, loop)
    }

    /**
     * Entry point for every Action: from the observers, the HTTP callback, the retry timer and
     * outside callers. The reducer runs inside loop.post rather than on the caller's thread.
     */
    override fun action(action: PaymentConfigurationManager.Action) {
        loop.post {
            state.update { current ->
                current.reduce(action).apply {
                    Log.paymentConfiguration.d("State: $current -> $this. Action: $action")
                }
            }
        }
    }

    /**
     * Runs the side effects of a state change, given the old and new states. The checks are
     * independent, so one transition can trigger several of them, and reporter.report runs on
     * every call.
     */
    internal fun mutate(old: PaymentConfigurationManager.State, state: PaymentConfigurationManager.State) {
        // A load starts on entry into Loading, or when the user's UUID or info hash differs from
        // the previous Loading. A Loading with the same user sends no second request.
        if (state is PaymentConfigurationManager.State.Loading) {
            if (old !is PaymentConfigurationManager.State.Loading) {
                loadPaymentConfig(state.user)
            } else if (old.user.userInfo.userUUID != state.user.userInfo.userUUID || old.user.userInfoHash != state.user.userInfoHash) {
                loadPaymentConfig(state.user)
            }
        }

        // Only entry into WaitingForRetry schedules the timer; staying in that state schedules
        // nothing. The Retry fires after 10 seconds and takes effect only if the state is still
        // WaitingForRetry for the same UUID.
        if (state is PaymentConfigurationManager.State.WaitingForRetry && old !is PaymentConfigurationManager.State.WaitingForRetry) {
            loop.schedule("PaymentConfigurationManager::Action::Retry", 10, TimeUnit.SECONDS) {
                action(PaymentConfigurationManager.Action.Retry(state.user))
            }
        }

        // This writes the cache only on entry into HasConfiguration, so tipping changes do not
        // rewrite it. A configuration restored from the cache is not written back, so its TTL
        // keeps running.
        if (state is PaymentConfigurationManager.State.HasConfiguration && old !is PaymentConfigurationManager.State.HasConfiguration && state.configuration !== restoredConfig) {
            saveCache(state.user, state.configuration)
        }

        // Only changes inside HasConfiguration, such as tipping edits or isOffline flips, are
        // written to storage.
        if (state is PaymentConfigurationManager.State.HasConfiguration && old is PaymentConfigurationManager.State.HasConfiguration) {
            // Writes the on/off flag when it differs from the old one. An old configuration
            // without gratuity also counts as different, since null never equals a Boolean.
            if (state.configuration.gratuityConfiguration != null && old.configuration.gratuityConfiguration?.isEnabled != state.configuration.gratuityConfiguration.isEnabled) {
                storage.setTippingEnabled(state.user.userInfo.userUUID, state.configuration.gratuityConfiguration.isEnabled)
            }

            // Presets are written whenever both the old and new styles are Percent. This holds
            // even when only isOffline changed, in which case the same list is written again.
            if (state.configuration.gratuityConfiguration != null && old.configuration.gratuityConfiguration?.style is GratuityRequestType.Percent && state.configuration.gratuityConfiguration.style is GratuityRequestType.Percent) {
                storage.setTippingPercentages(state.user.userInfo.userUUID, state.configuration.gratuityConfiguration.style.options)
            }
        }

        reporter.report(old, state)
    }

    /**
     * Dispatches to the reducer for the current state. None of the when expressions has an else
     * branch, so a new State or Action case fails to compile until every reducer handles it.
     */
    internal fun PaymentConfigurationManager.State.reduce(action: PaymentConfigurationManager.Action): PaymentConfigurationManager.State {
        return when (this) {
            is PaymentConfigurationManager.State.Offline -> reduce(this, action)
            is PaymentConfigurationManager.State.WaitingForRetry -> this.reduce(action)
            is PaymentConfigurationManager.State.NoConfiguration -> this.reduce(action)
            is PaymentConfigurationManager.State.WaitingForNetwork -> this.reduce(action)
            is PaymentConfigurationManager.State.Loading -> this.reduce(action)
            is PaymentConfigurationManager.State.HasConfiguration -> this.reduce(action)
        }
    }

    /**
     * Reducer for NoConfiguration: IsOffline returns to Offline and UserUpdate starts Loading; all
     * other actions are ignored.
     */
    private fun PaymentConfigurationManager.State.NoConfiguration.reduce(action: PaymentConfigurationManager.Action): PaymentConfigurationManager.State {
        return when (action) {
            is PaymentConfigurationManager.Action.IsOnline -> {
                this
            }
            is PaymentConfigurationManager.Action.IsOffline -> {
                PaymentConfigurationManager.State.Offline
            }
            is PaymentConfigurationManager.Action.RequestFailed -> {
                this
            }
            is PaymentConfigurationManager.Action.Retry -> {
                this
            }
            is PaymentConfigurationManager.Action.UserLogout -> {
                this
            }
            is PaymentConfigurationManager.Action.UserUpdate -> {
                PaymentConfigurationManager.State.Loading(action.user)
            }

            is PaymentConfigurationManager.Action.ConfigData -> {
                this
            }

            is PaymentConfigurationManager.Action.EnableTipping -> {
                this
            }

            is PaymentConfigurationManager.Action.DisableTipping -> {
                this
            }

            is PaymentConfigurationManager.Action.UpdateTippingPresets -> {
                this
            }
        }
    }

    /**
     * Reducer for WaitingForRetry. Coming back online loads at once without waiting for the timer,
     * and any UserUpdate reloads, even for the same user.
     */
    private fun PaymentConfigurationManager.State.WaitingForRetry.reduce(action: PaymentConfigurationManager.Action): PaymentConfigurationManager.State {
        return when (action) {
            is PaymentConfigurationManager.Action.IsOnline -> {
                PaymentConfigurationManager.State.Loading(this.user)
            }
            is PaymentConfigurationManager.Action.IsOffline -> {
                PaymentConfigurationManager.State.WaitingForNetwork(this.user)
            }
            is PaymentConfigurationManager.Action.RequestFailed -> {
                this
            }
            is PaymentConfigurationManager.Action.Retry -> {
                // Matches on UUID only, so a Retry for the same user that carries a newer info
                // hash still reloads with this.user.
                if (action.user.userInfo.userUUID == this.user.userInfo.userUUID) {
                    PaymentConfigurationManager.State.Loading(this.user)
                } else {
                    this
                }
            }
            is PaymentConfigurationManager.Action.UserLogout -> {
                PaymentConfigurationManager.State.NoConfiguration
            }
            is PaymentConfigurationManager.Action.UserUpdate -> {
                PaymentConfigurationManager.State.Loading(action.user)
            }

            is PaymentConfigurationManager.Action.ConfigData -> {
                this
            }

            is PaymentConfigurationManager.Action.EnableTipping -> {
                this
            }

            is PaymentConfigurationManager.Action.DisableTipping -> {
                this
            }

            is PaymentConfigurationManager.Action.UpdateTippingPresets -> {
                this
            }
        }
    }

    /**
     * Reducer for WaitingForNetwork: IsOnline starts Loading with the stored user, and logout
     * returns to Offline.
     */
    private fun PaymentConfigurationManager.State.WaitingForNetwork.reduce(action: PaymentConfigurationManager.Action): PaymentConfigurationManager.State {
        return when (action) {
            is PaymentConfigurationManager.Action.IsOnline -> {
                PaymentConfigurationManager.State.Loading(this.user)
            }
            is PaymentConfigurationManager.Action.IsOffline -> {
                this
            }
            is PaymentConfigurationManager.Action.RequestFailed -> {
                this
            }
            is PaymentConfigurationManager.Action.Retry -> {
                this
            }
            is PaymentConfigurationManager.Action.UserLogout -> {
                PaymentConfigurationManager.State.Offline
            }
            is PaymentConfigurationManager.Action.UserUpdate -> {
                // Only a UUID change replaces the stored user. A new info hash for the same UUID
                // keeps the earlier UserConfig, and that is the one loaded later.
                if (this.user.userInfo.userUUID != action.user.userInfo.userUUID) {
                    PaymentConfigurationManager.State.WaitingForNetwork(action.user)
                } else {
                    this
                }
            }

            is PaymentConfigurationManager.Action.ConfigData -> {
                this
            }

            is PaymentConfigurationManager.Action.EnableTipping -> {
                this
            }

            is PaymentConfigurationManager.Action.DisableTipping -> {
                this
            }

            is PaymentConfigurationManager.Action.UpdateTippingPresets -> {
                this
            }
        }
    }

    /**
     * Reducer for Loading, the only state that acts on ConfigData and RequestFailed.
     */
    private fun PaymentConfigurationManager.State.Loading.reduce(action: PaymentConfigurationManager.Action): PaymentConfigurationManager.State {
        return when (action) {
            is PaymentConfigurationManager.Action.IsOnline -> {
                this
            }
            is PaymentConfigurationManager.Action.IsOffline -> {
                PaymentConfigurationManager.State.WaitingForNetwork(this.user)
            }
            is PaymentConfigurationManager.Action.RequestFailed -> {
                // Compares by identity, not equality. Only a failure from the request made for
                // this exact UserConfig object moves to WaitingForRetry; a late failure from a
                // request for an earlier user is ignored.
                if (this.user === action.user) {
                    PaymentConfigurationManager.State.WaitingForRetry(this.user)
                } else {
                    this
                }
            }
            is PaymentConfigurationManager.Action.Retry -> {
                this
            }
            is PaymentConfigurationManager.Action.UserLogout -> {
                PaymentConfigurationManager.State.NoConfiguration
            }
            is PaymentConfigurationManager.Action.UserUpdate -> {
                // A different UUID or info hash restarts loading with the new UserConfig.
                if (isUserDataChanged(this.user, action.user)) {
                    PaymentConfigurationManager.State.Loading(action.user)
                } else {
                    this
                }
            }

            is PaymentConfigurationManager.Action.ConfigData -> {
                // Drops data whose user differs by UUID or hash, such as a reply to a request sent
                // before a UserUpdate. Accepted data keeps this.user and starts online, with
                // isOffline false.
                if (isUserDataChanged(this.user, action.user)) {
                    this
                } else {
                    PaymentConfigurationManager.State.HasConfiguration(this.user, action.data, false)
                }
            }

            is PaymentConfigurationManager.Action.EnableTipping -> {
                this
            }

            is PaymentConfigurationManager.Action.DisableTipping -> {
                this
            }

            is PaymentConfigurationManager.Action.UpdateTippingPresets -> {
                this
            }
        }
    }

    /**
     * Reducer for HasConfiguration. Network changes only flip isOffline and keep the
     * configuration, and a late ConfigData or RequestFailed never replaces it.
     */
    private fun PaymentConfigurationManager.State.HasConfiguration.reduce(action: PaymentConfigurationManager.Action): PaymentConfigurationManager.State {
        return when (action) {
            is PaymentConfigurationManager.Action.IsOnline -> {
                if (this.isOffline) {
                    PaymentConfigurationManager.State.HasConfiguration(this.user, this.configuration, false)
                } else {
                    this
                }
            }
            is PaymentConfigurationManager.Action.IsOffline -> {
                if (!this.isOffline) {
                    PaymentConfigurationManager.State.HasConfiguration(this.user, this.configuration, true)
                } else {
                    this
                }
            }
            is PaymentConfigurationManager.Action.RequestFailed -> {
                this
            }
            is PaymentConfigurationManager.Action.Retry -> {
                this
            }
            is PaymentConfigurationManager.Action.UserLogout -> {
                // Logout keeps the network status: offline goes to Offline, online goes to
                // NoConfiguration.
                if (this.isOffline) {
                    PaymentConfigurationManager.State.Offline
                } else {
                    PaymentConfigurationManager.State.NoConfiguration
                }
            }
            is PaymentConfigurationManager.Action.UserUpdate -> {
                // A changed user drops the configuration. It reloads when online and waits for the
                // network when offline.
                if (!isUserDataChanged(this.user, action.user)) {
                    this
                } else if (this.isOffline) {
                    PaymentConfigurationManager.State.WaitingForNetwork(action.user)
                } else {
                    PaymentConfigurationManager.State.Loading(action.user)
                }
            }

            is PaymentConfigurationManager.Action.ConfigData -> {
                this
            }

            is PaymentConfigurationManager.Action.EnableTipping -> {
                // Tipping edits build a new configuration and keep isOffline; mutate then writes
                // the changed flag or presets to storage.
                PaymentConfigurationManager.State.HasConfiguration(this.user, this.configuration.enableTipping(), this.isOffline)
            }

            is PaymentConfigurationManager.Action.DisableTipping -> {
                PaymentConfigurationManager.State.HasConfiguration(this.user, this.configuration.disableTipping(), this.isOffline)
            }

            is PaymentConfigurationManager.Action.UpdateTippingPresets -> {
                PaymentConfigurationManager.State.HasConfiguration(this.user, this.configuration.updateTippingPresets(action.percentages), this.isOffline)
            }
        }
    }
}
