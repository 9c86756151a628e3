package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager

/**
 * A reader state manager that keeps one observer per registered reader, on [eventsLoop]. Like the
 * other managers, a tag may be registered once; [observer] returns null for readers it skips.
 */
internal abstract class ReaderObserversManager(private val eventsLoop: EventsLoop) : ReaderStateManager {
    private val observers = mutableMapOf<String, Pair<Reader, StateObserver<ReaderState>>>()

    protected abstract fun observer(tag: String, model: ReaderModel, reader: Reader): StateObserver<ReaderState>?

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        val observer = synchronized(this) {
            if (tag in observers) throw AssertionError("Reader with tag '$tag' already registered")
            observer(tag, model, reader)?.also { observers[tag] = reader to it }
        } ?: return
        reader.state.addObserver(observer, eventsLoop)
    }

    override fun forget(tag: String) {
        synchronized(this) { observers.remove(tag) }?.let { (reader, observer) -> reader.state.removeObserver(observer) }
    }
}
