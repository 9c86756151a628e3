/*
 * Bonds one device through the controller's state machine. bond resets the flags, observes the
 * state and sends a Bond action carrying this lock, and when the Bonding state for this lock
 * appears the observer starts the platform bond once. The caller then waits on a condition until a
 * final bond state arrives, the start fails or the timeout runs out. Afterwards the observer is
 * removed and Bonded is sent in every case.
 */
package com.zalsavel.payments.android.bluetooth

import android.bluetooth.BluetoothDevice
import com.zalsavel.android.commons.state.StateObserver
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

/**
 * Bonds one device: asks the controller for the Bonding state, starts the platform bond once it is
 * reached and waits for the bond state broadcast that ends it.
 */
interface BondingLock {
    /**
     * False when the bond did not end in time.
     */
    @Throws(IOException::class)
    fun bond(timeout: Long, timeUnit: TimeUnit): Boolean

    /**
     * Called with BluetoothDevice.BOND_* values; only BOND_BONDED and BOND_NONE end the wait.
     */
    fun onBondStateChanged(state: Int)

    companion object {
        fun create(device: BluetoothDevice, controller: BluetoothController): BondingLock =
            BondingLockImpl(device, controller)
    }
}

private class BondingLockImpl(
    private val device: BluetoothDevice,
    private val controller: BluetoothController
) : BondingLock {
    /**
     * Guards the three flags below, and its condition wakes the waiting bond call.
     */
    private val lock = ReentrantLock()
    private val changed = lock.newCondition()
    private var isStarted = false
    private var isFinished = false
    private var startFailed = false

    /**
     * Runs on the Bluetooth events loop and reacts only to the Bonding state that holds this exact
     * lock.
     */
    private val observer = object : StateObserver<Bluetooth.State> {
        override fun onNext(state: Bluetooth.State) {
            if (state is Bluetooth.State.Bonding && state.lock === this@BondingLockImpl) {
                // Tests and sets isStarted in one step, so repeated Bonding updates call
                // createBond only once.
                val start = lock.withLock { (!isStarted).also { isStarted = true } }
                // When createBond returns false, the waiting caller is woken and throws instead of
                // waiting for the timeout.
                if (start && !device.createBond()) {
                    lock.withLock {
                        startFailed = true
                        changed.signalAll()
                    }
                }
            }
        }
    }

    override fun bond(timeout: Long, timeUnit: TimeUnit): Boolean {
        // Reset, so one lock can run bond more than once.
        lock.withLock {
            isStarted = false
            isFinished = false
            startFailed = false
        }
        // The observer is added before the action is sent, so the Bonding state that the action
        // causes is seen.
        controller.state.addObserver(observer, Bluetooth.eventsLoop)
        controller.action(BluetoothController.Action.Bond(device.address, this))
        try {
            lock.withLock {
                // awaitNanos returns the time left: with a 5 s timeout, a wake-up after 2 s leaves
                // about 3e9 ns for the next wait, and zero or less returns false.
                var nanos = timeUnit.toNanos(timeout)
                while (!isFinished) {
                    // Checked on every pass, so a failed start throws IOException even before any
                    // broadcast arrives.
                    if (startFailed) throw IOException("Can't start bonding with ${device.address}")
                    if (nanos <= 0L) return false
                    nanos = changed.awaitNanos(nanos)
                }
                return true
            }
        } finally {
            // Runs on every exit (true, false or exception), so the observer never outlives the
            // call and the controller always gets Bonded.
            controller.state.removeObserver(observer)
            controller.action(BluetoothController.Action.Bonded(device.address))
        }
    }

    override fun onBondStateChanged(state: Int) {
        // BOND_NONE also ends the wait, so true means the bond ended, whether or not the device is
        // bonded.
        if (state == BluetoothDevice.BOND_BONDED || state == BluetoothDevice.BOND_NONE) {
            lock.withLock {
                // Broadcasts that arrive before this lock started the platform bond are ignored.
                if (isStarted) {
                    isFinished = true
                    changed.signalAll()
                }
            }
        }
    }
}
