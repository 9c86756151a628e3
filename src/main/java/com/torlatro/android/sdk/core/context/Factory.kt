/*
 * Adapts a lambda into a factory that invokes it on every request, so nothing is cached.
 */
package com.torlatro.android.sdk.core.context

class Factory<T>(private val block: (TorlatroGlobalContextContainer, TorlatroContextParameters) -> T) : TorlatroContextFactory<T> {

    override fun onCreate(container: TorlatroGlobalContextContainer, parameters: TorlatroContextParameters): T = block(container, parameters)
}
