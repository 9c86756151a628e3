/*
 * Defines the contract for a component that keeps a payment configuration per user and reports its
 * progress as a sealed `State`. Callers push events into it through `action`, such as connectivity
 * changes, user login or logout, request results, retries and tipping edits. They read the result
 * from the observable `state`. `create` is the only factory shown: it pairs the given dependencies
 * with a fresh response parser and returns the implementation. The top-level constants fix the
 * cache lifetime, retry delay, cache format version, request path and the feature keys used for
 * tipping.
 */
package com.zalsavel.payments.android.payment.configuration

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.payment.tipping.TippingSettingsStorage
import java.io.File
import java.util.concurrent.TimeUnit

interface PaymentConfigurationManager {
    /**
     * Fully qualified because the nested `State` class below shadows the commons `State` type
     * inside this interface.
     */
    val state: com.zalsavel.android.commons.state.State<State>

    /**
     * Each state that carries a user prints only the user's UUID and info hash in `toString`, so
     * logging a state never prints the whole `UserConfig`.
     */
    sealed class State {
        object Offline : State() {
            override fun toString(): String = "Offline"
        }

        // The user is `internal`, unlike the public `user` of the other states, so code outside
        // the module cannot read which user is waiting.
        class WaitingForNetwork(internal val user: UserConfig) : State() {
            override fun toString(): String {
                return "WaitingForNetwork(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
            }
        }

        object NoConfiguration : State() {
            override fun toString(): String = "NoConfiguration"
        }

        class Loading(val user: UserConfig) : State() {
            override fun toString(): String {
                return "Loading(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
            }
        }

        class WaitingForRetry(val user: UserConfig) : State() {
            override fun toString(): String {
                return "WaitingForRetry(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
            }
        }

        // Holds the configuration together with the user it was loaded for, so a reader can check
        // that it matches the current profile; `isOffline` is visible only inside the module.
        class HasConfiguration(
            val user: UserConfig,
            val configuration: PaymentConfiguration,
            internal val isOffline: Boolean
        ) : State() {
            override fun toString(): String {
                return "HasConfiguration(" +
                        "user = (${user.userInfo.userUUID}, ${user.userInfoHash}), " +
                        "offline = $isOffline" +
                        ")"
            }
        }
    }

    /**
     * The single input for every event; the outcome shows up only through `state`.
     */
    fun action(action: Action)

    companion object {
        // Internal, so only this module can build a manager; each call creates its own parser
        // through `PaymentConfigurationResponseParser.create()`.
        internal fun create(
            appInfo: AppInfo,
            platform: Platform,
            cacheFile: File,
            network: Network,
            profile: com.zalsavel.android.commons.state.State<UserConfig?>,
            storage: TippingSettingsStorage,
            paymentConfigurationAnalyticsReporter: PaymentConfigurationAnalyticsReporter
        ): PaymentConfigurationManager {
            return PaymentConfigurationManagerImpl(
                appInfo,
                platform,
                cacheFile,
                network,
                profile,
                storage,
                PaymentConfigurationResponseParser.create(),
                reporter = paymentConfigurationAnalyticsReporter
            )
        }
    }

    /**
     * Events carrying a `UserConfig` tie a result or retry to one user, so it can be matched
     * against the user currently in `state`.
     */
    sealed class Action {
        object IsOnline : Action() {
            override fun toString(): String = "IsOnline"
        }

        object IsOffline : Action() {
            override fun toString(): String = "IsOffline"
        }

        /**
         * Unlike the other user-carrying actions, `toString` here omits the user.
         */
        class Retry(val user: UserConfig) : Action() {
            override fun toString(): String = "Retry"
        }

        class UserUpdate(val user: UserConfig) : Action() {
            override fun toString(): String {
                return "UserUpdate(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
            }
        }

        object UserLogout : Action() {
            override fun toString(): String = "UserLogout"
        }

        class RequestFailed(val user: UserConfig) : Action() {
            override fun toString(): String {
                return "RequestFailed(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
            }
        }

        class ConfigData(
            val user: UserConfig,
            val data: PaymentConfiguration
        ) : Action() {
            override fun toString(): String {
                return "ConfigData(user = (${user.userInfo.userUUID}, ${user.userInfoHash}))"
            }
        }

        object EnableTipping : Action()

        object DisableTipping : Action()

        /**
         * A data class, so two updates with equal percentage lists compare equal.
         */
        data class UpdateTippingPresets(val percentages: List<Int>) : Action()
    }
}

/**
 * Twelve hours in milliseconds: 12 × 3,600,000 = 43,200,000.
 */
internal val CACHE_TTL = TimeUnit.HOURS.toMillis(12)

/**
 * `lazy` creates the tagged logger once, on first access, and every later read returns that same
 * instance.
 */
internal val Log.Companion.paymentConfiguration: Log by lazy { Log.create("PaymentConfiguration") }

/**
 * Ten seconds between retry attempts; the tag below names the scheduled retry.
 */
private const val REQUEST_RETRY_INTERVAL_SEC = 10L

private const val REQUEST_RETRY_TAG = "PaymentConfigurationManager::Action::Retry"

/**
 * Format number for the cache file.
 */
private const val CACHE_VERSION = 2

/**
 * Keys naming whether a tip is given as the total amount or as an extra amount.
 */
private const val GRATUITY_STYLE_TOTAL = "TOTAL_AMOUNT"
private const val GRATUITY_STYLE_EXTRA = "EXTRA_AMOUNT"

private const val CONFIG_URL = "cardpayment/getconfig"

private const val TIPPING_FEATURE = "GRATUITY"

private const val TIPPING_PRESETS_BETA_FEATURE = "terminal-percentage-tipping"
