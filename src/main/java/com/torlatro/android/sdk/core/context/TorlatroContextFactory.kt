/*
 * Produces a dependency value from the container and the call's parameters.
 */
package com.torlatro.android.sdk.core.context

interface TorlatroContextFactory<T> {

    fun onCreate(container: TorlatroGlobalContextContainer, parameters: TorlatroContextParameters): T
}
