/*
 * Wraps a DatecsReaderV2 as a (from, to) state-change function, forwarding every call to its
 * mutate.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.readers.core.ReaderState

internal class DatecsReaderV2StateMutator(private val receiver: DatecsReaderV2) : (ReaderState, ReaderState) -> Unit {
    override fun invoke(from: ReaderState, to: ReaderState) = receiver.mutate(from, to)
}
