/*
 * Stores registered factories in a string-keyed map guarded by the object's lock. Registration
 * methods return this same instance so calls can be chained, and every lookup resolves a KeyTag to
 * its string key.
 */
package com.torlatro.android.sdk.core.context

internal class TorlatroContextImplInternal() : TorlatroGlobalContextImpl, TorlatroGlobalContext.Initializer {

    private val content: MutableMap<String, TorlatroContextFactory<*>> = mutableMapOf()

    override fun <T> get(key: KeyTag<T>, parameters: (() -> List<Any>)?): T {

        // Only the map lookup holds the lock; onCreate runs after it is released, so a slow
        // creation does not block other threads' lookups or registrations. A null parameters
        // supplier yields an empty parameter list.
        return synchronized(this) {
            content.getOrThrow<T>(key.value)
        }.onCreate(this, TorlatroContextParameters.Static.of(parameters?.invoke() ?: emptyList()))
    }

    override fun has(key: KeyTag<*>): Boolean {

        return synchronized(this) {
            content.containsKey(key.value)
        }
    }

    override fun <T> factory(key: KeyTag<T>, block: (TorlatroGlobalContextContainer, TorlatroContextParameters) -> T): TorlatroGlobalContext.Initializer {

        synchronized(this) {
            // A duplicate key throws, whether the earlier registration was a factory or a single.
            content.putOrThrowIfExist(key.value, Factory { container, parameters ->
                block(container, parameters)
            })
        }
        return this
    }

    override fun <T> single(key: KeyTag<T>, block: (TorlatroGlobalContextContainer, TorlatroContextParameters) -> T): TorlatroGlobalContext.Initializer {

        synchronized(this) {
            content.putOrThrowIfExist(key.value, Single { container, parameters ->
                block(container, parameters)
            })
        }
        return this
    }

    override fun initialize(): TorlatroGlobalContext.Initializer = this

    override fun seal() {
    }
}
