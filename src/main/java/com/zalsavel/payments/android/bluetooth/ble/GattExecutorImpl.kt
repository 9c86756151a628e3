/*
 * Serializes GATT operations on a Handler's looper. Tasks queue in order, and a task that returns
 * false marks the executor busy until a GATT callback calls tryRunNext. schedule posts runNext
 * only when the queue goes from empty to one task. shutdown quits the looper and drops the
 * handler, after which posts and delayed tasks are skipped.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.os.Handler

import java.util.ArrayDeque
import java.util.Queue

internal class GattExecutorImpl(@Volatile private var handler: Handler?): GattTasksExecutor {
    /**
     * Only read or written on the handler thread, via posted runNext or tryRunNext.
     */
    private var isBusy = false
    private val tasks: Queue<() -> Boolean> = ArrayDeque()
    private fun runNext() {
        if (isBusy) return
        val task = synchronized(this.tasks) {
            this.tasks.poll()
        } ?: return
        // A task returning true waits for no GATT callback, so the next one may run right away
        if (task()) {
            handler?.post(this::runNext)
        } else {
            isBusy = true
        }
    }

    override fun executeDelayed(delay: Long, task: () -> Unit) {
        handler?.postDelayed({ task() }, delay)
    }

    override fun schedule(task: () -> Boolean) {
        if (synchronized(tasks) {
                tasks.add(task)
                tasks.size == 1
            }
        ) {
            handler?.post(this::runNext)
        }
    }

    override fun shutdown() {
        val handler = handler
        this.handler = null
        handler?.looper?.quit()
    }

    override fun tryRunNext() {
        handler?.apply {
            // Throws off the looper thread, because isBusy is not synchronized.
            if (Thread.currentThread() != looper.thread) throw AssertionError()
            isBusy = false
            runNext()
        }
    }
}
