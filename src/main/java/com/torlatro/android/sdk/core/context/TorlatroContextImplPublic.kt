/*
 * Lookups and registration go straight to one TorlatroContextImplInternal, and this wrapper adds
 * only the sealed flag, which is volatile so that a seal made on one thread also stops initialize
 * on other threads. Initializers obtained before sealing still register through the delegate.
 */
package com.torlatro.android.sdk.core.context

/**
 * The global context's implementation: as [TorlatroContextImplInternal], but [seal] closes
 * registration, so a later [initialize] throws.
 */
internal class TorlatroContextImplPublic : TorlatroGlobalContextImpl {
    private val delegate = TorlatroContextImplInternal()

    @Volatile
    private var sealed = false

    override fun <T> get(key: KeyTag<T>, parameters: (() -> List<Any>)?): T = delegate.get(key, parameters)

    override fun has(key: KeyTag<*>): Boolean = delegate.has(key)

    override fun initialize(): TorlatroGlobalContext.Initializer {
        check(!sealed) { "The global context is sealed" }
        return object : TorlatroGlobalContext.Initializer by delegate {
            override fun seal() {
                sealed = true
            }
        }
    }
}
