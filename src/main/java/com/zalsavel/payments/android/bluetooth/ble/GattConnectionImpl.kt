/*
 * Manages one BluetoothGatt connection. Android GATT callbacks arrive here, and successful service
 * discovery turns each GATT service into a BleService through the factory. Reads, writes and
 * notification changes are queued on the GattTasksExecutor, so only one GATT operation is
 * outstanding at a time. Each completion callback calls tryRunNext to release the next task.
 * getServices blocks on a lock condition until discovery fills _services or the connection closes,
 * and a usage counter triggers shutdown when it reaches zero.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile

import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.BuffersFactoryImpl
import com.zalsavel.payments.android.bluetooth.ConnectionLock
import com.zalsavel.payments.android.bluetooth.Service
import com.zalsavel.payments.android.core.toHexString

import java.io.IOException
import java.util.UUID
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock

import kotlin.concurrent.withLock

internal class GattConnectionImpl(
    tag: String,
    private val executor: GattTasksExecutor,
    private val connectionLock: ConnectionLock,
    private val factory: ServicesFactory
) : GattConnection, GattConnectionCallbacks {
    companion object {
        /**
         * Delay after a successful discovery before the usage added there is released, so an
         * unused connection stays open for about this long.
         */
        private const val DISCOVERY_TIMEOUT_MILLIS = 5000L
    }

    /**
     * Guards _services and _isValid; isReady is signalled when discovery finishes or the
     * connection is closed or disabled.
     */
    private val lock = ReentrantLock()
    private val logger = Log.bluetoothGatt[tag]
    private val isReady = lock.newCondition()
    /**
     * addUsage adds one and releaseUsage subtracts one; reaching zero calls shutdown.
     */
    private val users = AtomicInteger(0)
    private val buffersFactory = BuffersFactoryImpl()
    private val characteristicsFactory = CharacteristicsFactoryImpl(this, buffersFactory)

    /**
     * Set on a successful connection and cleared on close or failure; queued tasks that find it
     * null return true, so the queue skips them instead of waiting for a callback.
     */
    private var _gatt: BluetoothGatt? = null
    /**
     * Cleared on close, disable, shutdown or failed discovery; nothing sets it back to true.
     */
    private var _isValid = true

    /**
     * Null until discovery succeeds; onServicesDiscovered keeps only the first non-null list until
     * close or disable clears it.
     */
    private var _services: List<BleService>? = null

    /**
     * Clears the connection and releases connectionLock. Under the lock it detaches the services,
     * wakes waiters (getServices then throws IOException) and marks the connection invalid.
     * Services are closed outside the lock, and finally the executor's looper is stopped.
     */
    private fun doClose(gatt: BluetoothGatt?) {
        _gatt = null
        connectionLock.unlock()
        gatt?.close()
        val acquaintances = lock.withLock {
            val acquaintances = _services
            _services = null
            isReady.signalAll()
            _isValid = false
            acquaintances
        }
        acquaintances?.forEach { it.close() }
        executor.shutdown()
    }

    /**
     * Discovery results come back in onServicesDiscovered; connectionLock is released as soon as
     * discovery is requested.
     */
    private fun doConnect(gatt: BluetoothGatt?) {
        gatt?.discoverServices()
        _gatt = gatt
        connectionLock.unlock()
    }


    override fun addUsage() {
        users.incrementAndGet()
    }

    /**
     * Does the same as doClose but never calls BluetoothGatt.close(); connectionLock is released
     * last.
     */
    override fun disable() {
        lock.withLock {
            _gatt = null
            // also returns the old list after the field is cleared; apply has a nullable receiver,
            // so the signal and invalidation run even when no services existed.
            _services.also { _services = null }.apply {
                isReady.signalAll()
                _isValid = false
            }
        }?.forEach { it.close() }
        executor.shutdown()
        connectionLock.unlock()
    }

    /**
     * Waits at most once. Any wake-up that still leaves _services null, such as a failed discovery
     * or a close, ends in IOException.
     */
    @Throws(IOException::class, InterruptedException::class)
    override fun getServices(): List<Service> {
        return lock.withLock {
            _services ?: run {
                // await releases the lock while waiting, so callbacks can set _services; an
                // interrupt surfaces as InterruptedException.
                isReady.await()
                _services
            } ?: throw IOException("Connection closed")
        }
    }

    override fun isValid() = lock.withLock { _isValid }

    /**
     * Notifications are not queued tasks, so this does not call tryRunNext. The value goes to the
     * BleService whose UUID matches the GATT service.
     */
    override fun onCharacteristicChanged(service: BluetoothGattService?, uuid: UUID?, value: ByteArray?) {
        if (service == null || uuid == null || value == null) return
        logger.d("Device <- Peripheral 0x${value.toHexString()} [$uuid]")
        _services?.firstOrNull { it.uuid == service.uuid }?.deliverValue(uuid, value)
    }

    override fun onCharacteristicRead(status: Int, service: BluetoothGattService?, uuid: UUID?, value: ByteArray?) {
        logger.d("onCharacteristicRead() $uuid called")
        if (service != null && uuid != null && value != null) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logger.d("Device <- Peripheral 0x${value.toHexString()} [$uuid]")
            } else {
                logger.d("Characteristic read failed 0x${status.toString(16)} [$uuid]")
            }
            _services?.firstOrNull { it.uuid == service.uuid }?.apply {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    deliverValue(uuid, value)
                } else {
                    deliverError(uuid, GattException(status, "Can't read the characteristic value. Error code: $status"))
                }
            }
        }
        // Runs even when an argument is null, so the task that issued the read never leaves the
        // queue stuck.
        executor.tryRunNext()
    }

    override fun onCharacteristicWrite(status: Int, service: BluetoothGattService?, uuid: UUID?, value: ByteArray?) {
        logger.d("onCharacteristicWrite() called $uuid")
        if (service != null && uuid != null && value != null) {
            if (status == BluetoothGatt.GATT_SUCCESS) {
                logger.d("Device -> Peripheral 0x${value.toHexString()} [$uuid]")
            }
            _services?.firstOrNull { it.uuid == service.uuid }?.apply {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    deliverWriteFinished(uuid)
                } else {
                    deliverError(uuid, GattException(status, "Can't write the characteristic value. Error code: $status"))
                }
            }
        }
        executor.tryRunNext()
    }

    /**
     * CONNECTED with GATT_SUCCESS starts discovery; CONNECTED with an error status, or
     * DISCONNECTED, closes everything. CONNECTING and DISCONNECTING are only logged.
     */
    override fun onConnectionStateChange(gatt: BluetoothGatt?, status: Int, newState: Int) {
        logger.d("Connection state changed: ${newState.toConnectionStatus()}. Status: $status")
        when (newState) {
            BluetoothProfile.STATE_CONNECTED -> {
                if (status == BluetoothGatt.GATT_SUCCESS) {
                    doConnect(gatt)
                } else {
                    doClose(gatt)
                }
            }
            BluetoothProfile.STATE_DISCONNECTED -> doClose(gatt)
        }
    }

    override fun onDescriptorWrite(gatt: BluetoothGatt?, descriptor: BluetoothGattDescriptor?, status: Int) {
        logger.d("onDescriptorWrite() characteristic: ${descriptor?.characteristic?.uuid}. Status: $status")
        // On failure the queue is not advanced, so tasks behind this descriptor write stay
        // pending.
        if (status != BluetoothGatt.GATT_SUCCESS) {
            logger.d("onDescriptorWrite()  descriptor: ${descriptor?.characteristic?.uuid} status: $status")
            gatt?.disconnect()
            _gatt = null
            return
        }
        executor.tryRunNext()
    }

    override fun onServicesDiscovered(gatt: BluetoothGatt?, status: Int) {
        logger.d("Services discovery finished. Status: $status")
        // A failed status or an empty service list disconnects and leaves acquaintances null.
        val acquaintances = if (gatt != null && status == BluetoothGatt.GATT_SUCCESS && !gatt.services.isNullOrEmpty()) {
            gatt.services.asSequence().map { factory.create(it, characteristicsFactory) }.toList()
        } else {
            gatt?.disconnect()
            _gatt = null
            null
        }
        lock.withLock {
            // For example, users goes from 0 to 1 here, a caller's addUsage makes it 2, the timer
            // drops it to 1, and the caller's releaseUsage brings it to 0, which triggers
            // shutdown.
            if (_services == null) {
                if (acquaintances != null) {
                    addUsage()
                    executor.executeDelayed(DISCOVERY_TIMEOUT_MILLIS) { releaseUsage() }
                } else {
                    _isValid = false
                }
                _services = acquaintances
            }
            // Signals even when the result was discarded, so blocked getServices callers re-check.
            isReady.signalAll()
        }
    }

    override fun releaseUsage() {
        val count = users.decrementAndGet()
        // A negative count means more releases than additions.
        if (count < 0) throw AssertionError("Users count is less then 0. It is definitely a bug")
        if (count == 0) {
            shutdown()
        }
    }

    override fun requestData(characteristic: BluetoothGattCharacteristic) {
        // Returns false after issuing the read, so the executor waits for onCharacteristicRead. A
        // refused read disconnects but still returns false.
        executor.schedule {
            val gatt = this._gatt ?: return@schedule true
            if (!gatt.readCharacteristic(characteristic)) {
                logger.e("Data request for ${characteristic.uuid} unexpectedly failed")
                gatt.disconnect()
            }
            false
        }
    }

    override fun setNotificationsEnabled(characteristic: BluetoothGattCharacteristic, enabled: Boolean) {
        // First enables or disables notifications locally, then writes the matching descriptor;
        // completion comes through onDescriptorWrite.
        executor.schedule {
            val gatt = this._gatt ?: return@schedule true
            if (gatt.setCharacteristicNotification(characteristic, enabled)) {
                val value = if (enabled) {
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                } else {
                    BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                }
                characteristic.descriptors.firstOrNull { it.uuid == NOTIFICATIONS_UUID }?.apply {
                    this.value = value
                    if (!gatt.writeDescriptor(this)) {
                        logger.e("Updating notification descriptor for ${characteristic.uuid} failed")
                        gatt.disconnect()
                    }
                } ?: return@schedule true
            } else {
                logger.e("Can't ${if (enabled) "enable" else "disable"} notifications for ${characteristic.uuid}")
                gatt.disconnect()
            }
            false
        }
    }

    override fun shutdown() {
        // The disconnect is queued behind pending tasks, while connectionLock and _isValid change
        // immediately.
        executor.schedule {
            this._gatt?.disconnect()
            this._gatt = null
            true
        }
        connectionLock.unlock()
        lock.withLock {
            _isValid = false
        }
    }

    override fun writeData(characteristic: BluetoothGattCharacteristic, data: ByteArray, writeType: Int) {
        executor.schedule {
            val gatt = this._gatt ?: return@schedule true
            characteristic.apply {
                // The value and write type are stored on the characteristic object itself before
                // the write; completion arrives in onCharacteristicWrite.
                this.value = data
                this.writeType = writeType
            }
            if (!gatt.writeCharacteristic(characteristic)) {
                logger.e("Write data unexpectedly failed for ${characteristic.uuid}")
                gatt.disconnect()
            }
            false
        }
    }
}
