/*
 * Gives readers and writers over one insecure RFCOMM connection to a device for a service UUID.
 * The connection is created lazily under a lock and cached until its close callback clears it.
 * ConnectionImpl gets callbacks that record or reset the link drop time, plus canTryConnect as a
 * gate for new attempts. Connected link reports and close wake threads waiting at that gate.
 */
package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothProfile
import android.os.SystemClock
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.CharacteristicValueReader
import com.zalsavel.payments.android.bluetooth.CharacteristicValueWriter
import com.zalsavel.payments.android.bluetooth.ConnectionLock
import java.io.IOException
import java.util.UUID
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class ClassicCharacteristicImpl(private val device: BluetoothDevice,
                                         override val uuid: UUID,
                                         private val connectionLock: ConnectionLock) : ClassicCharacteristic {

    /**
     * Once true, the connection getter throws, so newReader and newWriter fail after close.
     */
    @Volatile
    private var isDestroyed: Boolean = false

    private val logger: Log = Log.bluetoothClassicCharacteristic.get(device.address)

    private val lock = ReentrantLock()
    private val linkClosed = lock.newCondition()
    /**
     * 0 means no drop has been recorded since the link was last established.
     */
    private var lastLinkDropTime: Long = 0
    private var _connection: Connection? = null

    /**
     * Allows a connection attempt right away if the link dropped more than 10 seconds ago,
     * otherwise waits up to 10 seconds for the link to be signalled.
     */
    private fun canTryConnect(): Boolean {
        lock.withLock {
            // With no drop recorded the difference is the whole uptime, so this normally passes.
            // Example: a drop at 100_000 ms checked at 105_000 ms gives 5_000, so it waits, and
            // returns false if nothing signals within 10 seconds.
            if (SystemClock.elapsedRealtime() - lastLinkDropTime > TimeUnit.SECONDS.toMillis(10L)) {
                return true
            }

            return linkClosed.await(10L, TimeUnit.SECONDS)
        }
    }

    private val connection: Connection
        get() {
            // The first check avoids taking the lock; the repeat under the lock covers a close
            // that ran in between.
            if (isDestroyed) {
                throw IOException("Connection is already destroyed")
            }

            lock.withLock {
                if (isDestroyed) {
                    throw IOException("Connection is already destroyed")
                }

                // Reuses the cached connection; a new socket is created only after
                // onConnectionClosed has cleared it.
                return _connection ?: run {
                    val name = device.name ?: device.address
                    val socket = device.createInsecureRfcommSocketToServiceRecord(uuid)
                    return ConnectionImpl(connectionLock, name, socket, ::onConnectionEstablished, ::onConnectionClosed, ::canTryConnect, logger).also {
                        this._connection = it
                    }
                }
            }
        }

    private fun onConnectionClosed() {
        lock.withLock {
            // Set time only if there is no previous dropping time
            if (lastLinkDropTime == 0L) {
                lastLinkDropTime = SystemClock.elapsedRealtime()
                logger.d("Connection closed. Set last time to $lastLinkDropTime")
            }
            // Clearing the cache lets the next newReader or newWriter build a fresh socket.
            this._connection = null
        }
    }

    private fun onConnectionEstablished() {
        lock.withLock {
            // An established link resets the drop time, so a later drop starts a new 10-second
            // window.
            lastLinkDropTime = 0L
        }
    }

    override fun close() {
        lock.withLock {
            isDestroyed = true

            // Closes the live connection under the lock; signalAll then releases any thread
            // waiting in canTryConnect.
            _connection?.close()
            _connection = null

            linkClosed.signalAll()
        }
    }

    override fun newReader(): CharacteristicValueReader = connection.newReader()

    override fun newWriter(): CharacteristicValueWriter = connection.newWriter()

    override fun onLinkStateChanged(state: Int) {
        logger.d("onLinkStateChanged() state: $state")
        // Only a connected report matters: it clears the drop time and wakes waiters so a pending
        // attempt can go ahead at once.
        if (state == BluetoothProfile.STATE_CONNECTED) {
            lock.withLock {
                lastLinkDropTime = 0L
                linkClosed.signalAll()
            }
        }
    }
}
