/*
 * Read side: fetch a dependency by key with optional parameters, or test registration.
 */
package com.torlatro.android.sdk.core.context

interface TorlatroGlobalContextContainer {

    operator fun <T> get(key: KeyTag<T>, parameters: (() -> List<Any>)? = null): T

    fun has(key: KeyTag<*>): Boolean
}
