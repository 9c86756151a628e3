package com.zalsavel.android.commons.state

import com.zalsavel.android.commons.thread.EventsLoop

/** An observable value: each observer gets the current value on registration, then every change. */
interface State<T> {
    fun addObserver(observer: StateObserver<T>)
    fun addObserver(observer: StateObserver<T>, eventsLoop: EventsLoop)
    fun removeObserver(observer: StateObserver<T>)
}

interface MutableState<T> : State<T> {
    /** Replaces the value with the result of [action]; false when it returned the same instance. */
    fun update(action: (T) -> T): Boolean

    companion object {
        /** [mutator] runs with the old and new value on each change; observers default to the main loop. */
        fun <T> create(initial: T, mutator: ((T, T) -> Unit)? = null): MutableState<T> =
            StateImpl(initial, mutator) { EventsLoop.main }
    }
}
