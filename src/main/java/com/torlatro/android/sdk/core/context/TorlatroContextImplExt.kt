/*
 * Map helpers for the registry: lookup fails with an error when the key is absent, and
 * registration refuses to overwrite an existing key.
 */
package com.torlatro.android.sdk.core.context

@Suppress("UNCHECKED_CAST")
internal fun <T> Map<String, TorlatroContextFactory<*>>.getOrThrow(key: String): TorlatroContextFactory<T> {
    return this[key] as? TorlatroContextFactory<T> ?: error("Dependency $key not found")
}

internal fun <T> MutableMap<String, TorlatroContextFactory<*>>.putOrThrowIfExist(key: String, value: TorlatroContextFactory<T>) {

    if (containsKey(key)) {
        error("Dependency $key already exists")
    }
    put(key, value)
}
