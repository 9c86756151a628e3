/*
 * Tracks device connectivity as an observable Network.State and hands out network clients for the
 * configured services. The state starts from a one-off read of the active network. Once start()
 * registers a callback for networks with internet capability, each available, changed or lost
 * network is folded into a set of ActiveNetworkInfo entries held in Network.State.Connected. The
 * overall type is derived from that set, preferring Unlimited over Limited over Unknown. Client
 * creation goes through the injected factory with a URL from the services manager and does not
 * read the state.
 */
package com.zalsavel.android.commons.network

import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.NetworkRequest
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.AndroidVersion
import com.zalsavel.android.commons.util.PlatformInfo
import java.util.concurrent.TimeUnit

internal class NetworkImpl constructor(
    private val eventsLoop: EventsLoop,
    internal val manager: ConnectivityManager,
    private val platformInfo: PlatformInfo,
    private val clientFactory: (ServiceUrl, List<Pair<String, String>>, Scope) -> NetworkClient,
    override val services: ServiceUrlsManager,
    private val _state: MutableState<Network.State>
) : Network {

    /**
     * Exposes the state read-only; within this class every write goes through _state.update.
     */
    override val state: State<Network.State> = _state

    /**
     * Set only after a successful registration, so repeated start() calls register the callback
     * once and a failed attempt can still be retried.
     */
    private var started = false

    init {
        // Gives state a value before start(); if no active network is found it keeps its initial
        // value, which is Unknown with the secondary constructor.
        getInitialNetworkStatus(manager)
    }

    /**
     * Convenience constructor that creates the state starting at Network.State.Unknown.
     */
    constructor(
        eventsLoop: EventsLoop,
        manager: ConnectivityManager,
        platformInfo: PlatformInfo,
        clientFactory: (ServiceUrl, List<Pair<String, String>>, Scope) -> NetworkClient,
        services: ServiceUrlsManager
    ):this(
        eventsLoop,
        manager,
        platformInfo,
        clientFactory,
        services,
        MutableState.create(Network.State.Unknown)
    )

    private fun getInitialNetworkStatus(manager: ConnectivityManager) {
        if (platformInfo.isVersionAtLeast(AndroidVersion.Marshmallow)) {
            manager.activeNetwork?.let {
                val networkType = getNetworkType(manager, it)
                // A Connected state that already has entries came from callbacks and is kept
                // rather than replaced by this coarser snapshot.
                _state.update {
                    if (it is Network.State.Connected && it.network.isNotEmpty()) it
                    else networkTypeUpdate(networkType)
                }
            }
        } else {
            // Before Marshmallow there is no activeNetwork, so connectivity comes from the
            // deprecated network info, and the metered flag maps to Limited, otherwise Unlimited.
            @Suppress("DEPRECATION")
            if (manager.activeNetworkInfo?.isConnected == true) {
                @Suppress("DEPRECATION")
                val type = if (manager.isActiveNetworkMetered)
                    Network.Type.Limited
                else
                    Network.Type.Unlimited

                _state.update {
                    if (it is Network.State.Connected && it.network.isNotEmpty()) it
                    else legacyNetworkTypeUpdate(type)
                }
            }
        }
    }

    private val callback = object : ConnectivityManager.NetworkCallback() {
        override fun onAvailable(network: android.net.Network) {
            _state.update {
                // Keys the entry by the platform network's hashCode, the same id that
                // onCapabilitiesChanged and onLost build for that network.
                val activeNetworkInfo = ActiveNetworkInfo(
                    network.hashCode(),
                    getNetworkType(manager, network)
                )

                // Adds to the existing set, or starts a new one when the state was not Connected;
                // the type is then recomputed from the whole set.
                val updatedActiveNetworkInfo = if (it is Network.State.Connected)
                    it.network.plus(activeNetworkInfo)
                else
                    setOf(activeNetworkInfo)

                Network.State.Connected(
                    updatedActiveNetworkInfo.toNetworkType(),
                    updatedActiveNetworkInfo
                )
            }
        }

        override fun onCapabilitiesChanged(
            network: android.net.Network,
            networkCapabilities: NetworkCapabilities
        ) {
            _state.update {
                val activeNetworkInfo = ActiveNetworkInfo(
                    network.hashCode(),
                    networkCapabilities.toNetworkType()
                )

                // Networks that are not tracked are ignored, so capability changes never add a
                // network; only onAvailable adds entries.
                if (it !is Network.State.Connected || !it.network.contains(activeNetworkInfo)) {
                    return@update it
                }

                // Drops the entry with the same id and adds the new one, so the new type replaces
                // the old.
                val networkInfo = it.network.asSequence()
                    .filterNot { n -> n.network == activeNetworkInfo.network }
                    .toSet()
                    .plus(activeNetworkInfo)

                val updatedNetworkType = networkInfo.toNetworkType()
                // Keeps the same state object when nothing changed, for example a Limited network
                // reporting Limited again.
                return@update if (it.type != updatedNetworkType || networkInfo.size != it.network.size)
                    Network.State.Connected(updatedNetworkType, networkInfo)
                else
                    it
            }
        }

        override fun onLost(network: android.net.Network) {
            _state.update {
                if (it is Network.State.Connected) {
                    // Removes the entry built from the same hashCode.
                    val updatedNetwork = it.network.minus(
                        ActiveNetworkInfo(
                            network.hashCode(),
                            Network.Type.Unknown
                        )
                    )
                    // An untracked network leaves the set the same size, so the current state is
                    // kept; losing the last network gives Disconnected.
                    when {
                        updatedNetwork.isEmpty() -> Network.State.Disconnected
                        updatedNetwork.size != it.network.size -> Network.State.Connected(
                            updatedNetwork.toNetworkType(),
                            updatedNetwork
                        )

                        else -> it
                    }
                } else {
                    Network.State.Disconnected
                }
            }
        }

        // Sets Disconnected whatever networks are tracked.
        override fun onUnavailable() { _state.update { Network.State.Disconnected } }
    }

    /**
     * Any exception from the capability lookup, or null capabilities, falls back to Unknown.
     */
    internal fun getNetworkType(manager: ConnectivityManager, network: android.net.Network) =
        runCatching {
            manager.getNetworkCapabilities(network)?.toNetworkType() ?: Network.Type.Unknown
        }.getOrDefault(Network.Type.Unknown)

    private fun registerForNetwork(manager: ConnectivityManager, lastAttempt: Boolean = false) {
        if (started) {
            return
        }

        try {
            val request = NetworkRequest.Builder()
                .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .build()

            manager.registerNetworkCallback(request, callback)
            // Re-reads the status after registering so the state reflects the network active at
            // start.
            getInitialNetworkStatus(manager)
            started = true
        } catch (e: SecurityException) {
            // The scheduled retry passes lastAttempt, so a second SecurityException is thrown from
            // the event loop task.
            if (lastAttempt) {
                throw e
            }
            // registering may throw a SecurityException; retry once after a short delay
            eventsLoop.schedule(
                "NETWORK_A11",
                300,
                TimeUnit.MILLISECONDS
            ) { registerForNetwork(manager, true) }
        }
    }

    /**
     * Checked in order, so a network with both Wi-Fi and cellular transports counts as Unlimited;
     * a transport not listed here, such as VPN alone, gives Unknown.
     */
    private fun NetworkCapabilities.toNetworkType(): Network.Type = when {
        hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
            hasTransport(NetworkCapabilities.TRANSPORT_WIFI_AWARE) ||
            hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET) -> Network.Type.Unlimited

        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR) ||
            hasTransport(NetworkCapabilities.TRANSPORT_BLUETOOTH) -> Network.Type.Limited
        else -> Network.Type.Unknown
    }

    /**
     * Builds a client for the CardPayment URL with PLANET_HEADERS; sun uses the Api URL and no
     * headers.
     */
    override fun planet(scope: Scope) =
        clientFactory(services.getUrl(Services.CardPayment), PLANET_HEADERS, scope)

    override fun sun(scope: Scope) = clientFactory(services.getUrl(Services.Api), emptyList(), scope)
    /**
     * Needed for live updates; until it succeeds, state holds only the constructor-time snapshot.
     */
    override fun start() {
        registerForNetwork(manager)
    }

    /**
     * Yields Unlimited if any entry is Unlimited, else Limited if any entry is Limited, else
     * Unknown, including for an empty set. Example: {Unknown, Limited} goes Unknown then Limited;
     * an Unlimited entry makes the result Unlimited, and later Limited entries keep it.
     */
    private fun Set<ActiveNetworkInfo>.toNetworkType() = fold(Network.Type.Unknown) { acc, network ->
        if (network.type == Network.Type.Unlimited || acc == Network.Type.Unknown) {
            network.type
        } else {
            acc
        }
    }
}
