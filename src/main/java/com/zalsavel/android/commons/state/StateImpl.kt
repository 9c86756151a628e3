/*
 * Holds a value and notifies observers of each change on the events loop they registered with.
 * update swaps the value under the object lock, runs mutate with the old and new values, then
 * posts the new value for every record. addObserver posts the value current at registration, so
 * each observer sees an initial value before later changes.
 */
package com.zalsavel.android.commons.state

import com.zalsavel.android.commons.thread.EventsLoop

internal class StateImpl<T>(
        initial: T,
        private val mutate: ((T, T) -> Unit)?,
    private val defaultEventsLoop: () -> EventsLoop) : MutableState<T> {

    private var isMutating = false
    private var _state: T = initial

    /**
     * observer is volatile and set to null on removal, so callbacks already posted read null and
     * skip delivery once removeObserver returns.
     */
    class ObserverRecord<T>(@Volatile var observer: StateObserver<T>?, val processor: EventsLoop)
    private val observers: ArrayList<ObserverRecord<T>> = arrayListOf()

    override fun addObserver(observer: StateObserver<T>) {
        addObserver(observer, defaultEventsLoop())
    }

    @Synchronized
    override fun removeObserver(observer: StateObserver<T>) {
        observers.removeAll { it.observer == observer && { it.observer = null; true}() }
    }

    @Synchronized
    override fun update(action: (T) -> T): Boolean {
        if (isMutating) {
            throw AssertionError("Nested changes are not allowed")
        }
        val old = _state
        val new = action(old)
        // Change is detected by identity: if action returns the same instance, nothing is written,
        // mutate and observers are not called, and false is returned.
        if (old === new) { return false }
        _state = new
        // Guards against nested updates from inside the mutate callback
        isMutating = true
        mutate?.invoke(old, new)
        isMutating = false
        for (record in observers) {
            record.processor.post {
                record.observer?.onNext(new)
            }
        }
        return true
    }

    override fun addObserver(observer: StateObserver<T>, eventsLoop: EventsLoop) {
        val record: ObserverRecord<T>
        val current: T
        synchronized(this) {
            // A repeated observer is ignored, and it gets no second initial value.
            if (observers.any { it.observer == observer }) {
                return
            }
            record = ObserverRecord(observer, eventsLoop)
            observers.add(record)
            // The value is read under the lock together with the list change, but posting happens
            // after the lock is released.
            current = _state
        }
        eventsLoop.post {
            record.observer?.onNext(current)
        }
    }

}
