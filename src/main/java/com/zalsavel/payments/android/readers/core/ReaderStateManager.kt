package com.zalsavel.payments.android.readers.core

/**
 * A component that follows every paired reader: register when a reader is added, forget when it
 * goes.
 */
interface ReaderStateManager {
    fun register(tag: String, model: ReaderModel, reader: Reader)
    fun forget(tag: String)
}
