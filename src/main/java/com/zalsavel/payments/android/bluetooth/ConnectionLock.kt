package com.zalsavel.payments.android.bluetooth

import com.zalsavel.android.commons.util.Log
import java.util.concurrent.TimeUnit

/**
 * Keeps one connection attempt at a time on the adapter: lock() holds the controller in
 * Connecting for this address, so scans and bonds wait; unlock() lets it go on.
 */
interface ConnectionLock {
    fun lock(tag: String, timeout: Long, timeUnit: TimeUnit): Boolean
    fun unlock()

    companion object {
        fun create(address: String, controller: BluetoothController): ConnectionLock =
            ConnectionLockImpl(address, controller)
    }
}

private class ConnectionLockImpl(
    private val address: String,
    private val controller: BluetoothController
) : ConnectionLock {
    @Volatile
    private var isLocked = false

    private fun isConnecting(): Boolean {
        var current: Bluetooth.State? = null
        // An update that returns the same state changes nothing; it only reads it under the
        // state's own lock.
        controller.state.update { current = it; it }
        return current.let { it is Bluetooth.State.Connecting && it.address == address }
    }

    override fun lock(tag: String, timeout: Long, timeUnit: TimeUnit): Boolean {
        val deadline = System.nanoTime() + timeUnit.toNanos(timeout)
        while (true) {
            // Connect is taken only from a state that allows it, so it is asked again until the
            // controller is Connecting for this address.
            controller.action(BluetoothController.Action.Connect(address))
            if (isConnecting()) {
                isLocked = true
                Log.bluetooth.d("$tag holds the connection lock of $address")
                return true
            }
            if (System.nanoTime() >= deadline) return false
            Thread.sleep(POLL_MILLIS)
        }
    }

    override fun unlock() {
        if (isLocked) {
            isLocked = false
            controller.action(BluetoothController.Action.Connected(address))
        }
    }

    private companion object {
        const val POLL_MILLIS = 50L
    }
}
