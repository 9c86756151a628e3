/*
 * Process-wide entry point that forwards lookups and initialization to one private implementation
 * instance, created when the object is first used.
 */
package com.torlatro.android.sdk.core.context

object TorlatroGlobalContext : TorlatroGlobalContextImpl {

    interface Builder : TorlatroGlobalContextContainer {

        fun <T> factory(key: KeyTag<T>, block: (TorlatroGlobalContextContainer, TorlatroContextParameters) -> T): Initializer

        fun <T> single(key: KeyTag<T>, block: (TorlatroGlobalContextContainer, TorlatroContextParameters) -> T): Initializer
    }

    /**
     * Builder extended with seal; registration calls return an Initializer so they can be chained.
     */
    interface Initializer : Builder {

        fun seal()
    }

    private val impl: TorlatroGlobalContextImpl = TorlatroContextImplPublic()

    override fun <T> get(key: KeyTag<T>, parameters: (() -> List<Any>)?): T {
        return impl.get(key, parameters)
    }

    override fun has(key: KeyTag<*>): Boolean {
        return impl.has(key)
    }

    override fun initialize() = impl.initialize()
}
