package com.zalsavel.payments.android.bluetooth.ble

/**
 * A serial queue of GATT operations: a task returning false keeps the queue busy until
 * tryRunNext() is called from the GATT callback that ends it.
 */
interface GattTasksExecutor {
    fun executeDelayed(delay: Long, task: () -> Unit)
    fun schedule(task: () -> Boolean)
    fun shutdown()
    fun tryRunNext()
}
