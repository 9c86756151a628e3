/*
 * Adapts a State to LiveData, observing it on the main events loop only while the LiveData has
 * active observers.
 */
package com.zalsavel.android.commons.ext.state

import androidx.lifecycle.LiveData
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop

/** Follows the state while the LiveData has active observers. */
fun <T> State<T>.toLiveData(): LiveData<T> = object : LiveData<T>() {
    // Kept in a field so the same instance is added and removed.
    private val observer = StateObserver<T> { postValue(it) }

    override fun onActive() {
        addObserver(observer, EventsLoop.main)
    }

    override fun onInactive() {
        removeObserver(observer)
    }
}
