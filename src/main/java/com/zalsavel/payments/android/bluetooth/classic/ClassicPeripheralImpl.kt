/*
 * Lazily builds and caches a description of a classic Bluetooth peripheral's services. When the
 * device reports no UUIDs, reading services starts an SDP fetch, then waits on a condition until
 * onServicesDiscovered signals or the timeout passes. It then maps each UUID through the service
 * factory. A Bluetooth state observer on the events loop handles a Disabled or Stopped state: it
 * clears the cached description, closes its services, wakes any waiting caller, and marks the
 * peripheral stopped until a Working state arrives. Bonding goes through the shared bonding lock,
 * and the outcome is read back from the device's bond state.
 */
package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothDevice
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.BluetoothInfo
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BluetoothController
import com.zalsavel.payments.android.bluetooth.BondResult
import com.zalsavel.payments.android.bluetooth.BondingLock
import com.zalsavel.payments.android.bluetooth.Service
import com.zalsavel.payments.android.bluetooth.bluetooth
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class ClassicPeripheralImpl(bluetooth: BluetoothController,
                                     private val bluetoothInfo: BluetoothInfo,
                                     private val device: BluetoothDevice,
                                     private val factory: ServiceFactory,
                                     private val bondingLock: BondingLock,
                                     private val discoveryTimeout: Long,
                                     private val discoveryTimeoutUnits: TimeUnit,
                                     eventsLoop: EventsLoop) : ClassicPeripheral {
    override val address: String = device.address

    /**
     * Cached description. getDescription reads it without the lock on its fast path, but it is
     * written only under the lock.
     */
    @Volatile
    private var _description: DeviceDescription? = null

    /**
     * Set under the lock on Disabled or Stopped and cleared without it on Working. getDescription
     * checks it both before and after waiting, so a stop aborts discovery.
     */
    @Volatile
    private var isStopped = false
    private val lock = ReentrantLock()
    private val servicesDiscovered = lock.newCondition()

    init {
        bluetooth.state.addObserver(object : StateObserver<Bluetooth.State> {
            override fun onNext(value: Bluetooth.State) {
                if (value is Bluetooth.State.Disabled || value is Bluetooth.State.Stopped) {
                    val description = lock.withLock {
                        // Takes the current description and nulls the field in one step under the
                        // lock, so the taken services are closed once, outside the lock.
                        _description.apply { _description = null }.also {
                            isStopped = true
                            // Wakes a getDescription caller blocked in await, so it sees isStopped
                            // and throws instead of waiting out the full timeout.
                            servicesDiscovered.signalAll()
                        }
                    }

                    description?.services?.forEach { it.close() }
                } else if (value is Bluetooth.State.Working) {
                    isStopped = false
                }
            }

        }, eventsLoop)
    }

    override fun onServicesDiscovered() {
        lock.withLock {
            servicesDiscovered.signalAll()
        }
    }

    /**
     * Double-checked: the unlocked checks make a cached description cheap to return. The same
     * checks are repeated under the lock because the state observer may have stopped the
     * peripheral in between.
     */
    private fun getDescription(): DeviceDescription {
        if (isStopped) {
            throw IOException("Peripheral is stopped")
        }
        if (isNotBonded()) {
            throw DeviceIsNotBondedException()
        }
        return _description ?: lock.withLock {
            if (isStopped) {
                throw IOException("Peripheral is stopped")
            }
            if (isNotBonded()) {
                throw DeviceIsNotBondedException()
            }
            _description ?: run {
                // An SDP fetch starts only when the device's UUIDs are null or empty; otherwise
                // the existing UUIDs are used directly.
                if (device.uuids?.isNotEmpty() != true) {
                    device.fetchUuidsWithSdp()

                    // await releases the lock while waiting and returns false only when the
                    // timeout elapses unsignalled. The stop path also signals, hence the isStopped
                    // check below.
                    if (!servicesDiscovered.await(discoveryTimeout, discoveryTimeoutUnits)) {
                        throw IOException("Can't discover services from ${device.name}")
                    }

                    if (isStopped) {
                        throw IOException("Peripheral is stopped")
                    }
                }
                // If UUIDs are still null after discovery, the chain falls through to the timeout
                // exception. An empty UUID array yields a description with no services.
                _description ?: device.uuids?.map {
                    factory.create(it.uuid)
                }?.toList()?.let {
                    DeviceDescription(it).also {
                        _description = it
                    }
                } ?: throw IOException("SDP request timeout. Most probably device is unreachable.")
            }
        }
    }

    /**
     * With the adapter disabled this is false, so the not-bonded error is raised only while
     * Bluetooth is on.
     */
    private fun isNotBonded() = bluetoothInfo.isEnabled() && device.bondState != BluetoothDevice.BOND_BONDED

    override fun bond(timeout: Long, timeUnit: TimeUnit): BondResult {
        if (device.bondState == BluetoothDevice.BOND_BONDED) {
            return BondResult.AlreadyBonded
        }

        return try {
            // False is logged as a timeout. True still needs the bond state rechecked, since the
            // attempt may have ended unbonded.
            if (bondingLock.bond(timeout, timeUnit)) {
                if (device.bondState == BluetoothDevice.BOND_BONDED) {
                    BondResult.Bonded
                } else {
                    BondResult.Failed
                }
            } else {
                Log.bluetooth.e("Timeout reached while bonding to ${device.address}")
                BondResult.Failed
            }
        } catch (e: IOException) {
            Log.bluetooth.e("Bonding to ${device.address} failed", e)
            BondResult.Failed
        }
    }

    /**
     * Each access may block for discovery and may throw IOException or DeviceIsNotBondedException.
     */
    override val services: List<Service>
        get() = getDescription().services

    /**
     * Reaches only the services of an already cached description and never starts discovery.
     */
    override fun onLinkStateChanged(state: Int) {
        _description?.let { description ->
            description.services.forEach {
                it.onLinkStateChanged(state)
            }
        }
    }

    class DeviceDescription(val services: List<ClassicService>)
}
