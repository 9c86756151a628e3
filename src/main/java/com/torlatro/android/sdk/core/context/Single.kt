/*
 * Runs its lambda once and returns that result on every later request, using double-checked
 * locking over a volatile field.
 */
package com.torlatro.android.sdk.core.context

class Single<T>(private val block: (TorlatroGlobalContextContainer, TorlatroContextParameters) -> T) : TorlatroContextFactory<T> {

    /**
     * A sentinel rather than null marks the empty state, so a null result is still cached.
     */
    @Volatile
    private var value: Any? = UninitializedValue

    companion object {
        object UninitializedValue {
        }
    }

    override fun onCreate(container: TorlatroGlobalContextContainer, parameters: TorlatroContextParameters): T {
        val cached = value
        if (cached !== UninitializedValue) {
            @Suppress("UNCHECKED_CAST")
            return cached as T
        }
        return synchronized(this) {
            val cachedUnderLock = value
            if (cachedUnderLock !== UninitializedValue) {
                @Suppress("UNCHECKED_CAST") (cachedUnderLock as T)
            } else {
                // If the lambda throws, the sentinel stays and the next call retries; once a value
                // is stored, later calls' parameters are ignored.
                val typedValue = block.invoke(container, parameters)
                value = typedValue
                typedValue
            }
        }
    }
}
