package com.zalsavel.android.commons.network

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
