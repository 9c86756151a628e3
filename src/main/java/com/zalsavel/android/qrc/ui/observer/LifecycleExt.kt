/*
 * Gives a Lifecycle a one-shot destroy callback through an observer that removes itself.
 */
package com.zalsavel.android.qrc.ui.observer

import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

/** Runs [action] once, when this lifecycle is destroyed. */
fun Lifecycle.onDestroyed(action: () -> Unit) {
    addObserver(object : DefaultLifecycleObserver {
        override fun onDestroy(owner: LifecycleOwner) {
            // Detaches first, so the lifecycle keeps no reference once action runs.
            owner.lifecycle.removeObserver(this)
            action()
        }
    })
}
