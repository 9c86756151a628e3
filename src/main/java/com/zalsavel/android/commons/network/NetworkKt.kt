package com.zalsavel.android.commons.network

/**
 * These headers are sent only on clients created by planet().
 */
internal val PLANET_HEADERS = listOf("API-Version" to "22")
