/*
 * Adapts the reader's mutate method to a function type, so it can be passed wherever a
 * state-change callback is expected.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.touchv1

import com.zalsavel.payments.android.readers.core.ReaderState

internal class DatecsReaderTouchV1StateMutator(private val receiver: DatecsReaderTouchV1) : (ReaderState, ReaderState) -> Unit {

    override fun invoke(current: ReaderState, mutated: ReaderState) {
        receiver.mutate(current, mutated)
    }
}
