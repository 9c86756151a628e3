package com.torlatro.android.sdk.core.context

/** The parameters a lookup passes to a context entry's factory. */
interface TorlatroContextParameters {
    /** The parameter at [index], checked against [type]. */
    fun <T> elementAt(index: Int, type: Class<T>): T

    class Static private constructor(private val values: List<Any>) : TorlatroContextParameters {
        override fun <T> elementAt(index: Int, type: Class<T>): T {
            val value = values.getOrNull(index)
                ?: throw IllegalArgumentException("No parameter at $index (${values.size} given)")
            if (!type.isInstance(value)) {
                throw IllegalArgumentException("Parameter $index is ${value.javaClass.name}, not ${type.name}")
            }
            return type.cast(value)!!
        }

        companion object {
            fun of(values: List<Any>): TorlatroContextParameters = Static(values)
        }
    }
}
