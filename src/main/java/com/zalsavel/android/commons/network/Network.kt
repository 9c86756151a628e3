package com.zalsavel.android.commons.network

import android.content.Context
import android.net.ConnectivityManager
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.PlatformInfo
import okhttp3.Call

/** Connectivity state and the clients of the backend services. */
interface Network {
    val state: com.zalsavel.android.commons.state.State<State>
    val services: ServiceUrlsManager

    /** The card payment backend. */
    fun planet(scope: Scope = Scope.Payment): NetworkClient

    /** The general API backend. */
    fun sun(scope: Scope = Scope.Payment): NetworkClient

    /** Starts following the connectivity changes. */
    fun start()

    sealed class State {
        object Unknown : State()
        class Connected(val type: Type, val network: Set<ActiveNetworkInfo>) : State()
        object Disconnected : State()
    }

    enum class Type { Unknown, Limited, Unlimited }

    companion object {
        fun create(
            context: Context,
            eventsLoop: EventsLoop,
            callFactory: Call.Factory,
            serviceUrls: ServiceUrlsManager,
            platformInfo: PlatformInfo
        ): Network = NetworkImpl(
            eventsLoop,
            context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager,
            platformInfo,
            { url, headers, scope -> NetworkClientImpl(callFactory, url, headers, scope) },
            serviceUrls
        )
    }
}

/** One active network; networks are told apart by [network] alone. */
class ActiveNetworkInfo(val network: Int, val type: Network.Type) {
    override fun equals(other: Any?) = other is ActiveNetworkInfo && other.network == network
    override fun hashCode() = network
    override fun toString() = "ActiveNetworkInfo($network, $type)"
}

/** The token scope a request is made with. */
enum class Scope { Payment, Refund }

/** The backend services whose base URLs come from [ServiceUrlsManager]. */
enum class Services { CardPayment, Api }

/** A service's base URL; [invalidate] drops it so the next request looks it up again. */
interface ServiceUrl {
    val url: String
    fun invalidate()
}

interface ServiceUrlsManager {
    fun getUrl(service: Services): ServiceUrl
}

/**
 * These headers are sent only on clients created by planet().
 */
internal val PLANET_HEADERS = listOf("API-Version" to "22")

/**
 * The state once an active network of [type] is known at start; the network itself is added by
 * the callback's onAvailable.
 */
internal fun networkTypeUpdate(type: Network.Type): Network.State = Network.State.Connected(type, emptySet())

/** As [networkTypeUpdate], for platforms that only say connected, metered or not. */
internal fun legacyNetworkTypeUpdate(type: Network.Type): Network.State = networkTypeUpdate(type)
