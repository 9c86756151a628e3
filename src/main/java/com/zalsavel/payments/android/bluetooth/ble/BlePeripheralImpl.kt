/*
 * Gives access to one BLE device's GATT services, opening a GATT connection on first use and
 * reusing it while it stays valid. An observer registered in init drops the cached connection when
 * Bluetooth stops or is disabled, and refuses new ones until Bluetooth is working again. getGatt
 * checks the cache without locking, scans for the device if it is unbonded, then rechecks under
 * the lock before taking the shared connection lock and calling the factory.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothDevice.BOND_BONDED
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BluetoothScannerHelper
import com.zalsavel.payments.android.bluetooth.ConnectionLock
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.bluetooth.ScannerType
import com.zalsavel.payments.android.bluetooth.Service
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class BlePeripheralImpl(
    bluetooth: Bluetooth,
    eventsLoop: EventsLoop,
    private val device: BluetoothDevice,
    private val scanner: BluetoothScannerHelper,
    private val connectionLock: ConnectionLock,
    private val gattConnectionFactory: (String) -> GattConnection
) : BlePeripheral {

    /**
     * Read without the lock on the fast path, but written only while holding lock.
     */
    @Volatile
    private var _gatt: GattConnection? = null

    /**
     * Set by the state observer; getGatt checks it both before and after the scan, so a stop that
     * happens during the scan still blocks connecting.
     */
    @Volatile
    private var isStopped = false

    private val lock = ReentrantLock()

    private val filter = ScannerSettings
        .Builder(ScannerType.LowEnergy)
        .address(device.address)
        .build()

    override val address = device.address

    init {
        bluetooth.state.addObserver(object : StateObserver<Bluetooth.State> {
            override fun onNext(state: Bluetooth.State) {
                when (state) {
                    is Bluetooth.State.Stopped -> {
                        // Holding the lock keeps getGatt from storing a new connection between
                        // shutdown and clearing the cache.
                        lock.withLock {
                            isStopped = true
                            _gatt?.shutdown()
                            _gatt = null
                        }
                    }

                    is Bluetooth.State.Disabled -> {
                        lock.withLock {
                            isStopped = true
                            _gatt?.disable()
                            _gatt = null
                        }
                    }

                    is Bluetooth.State.Working -> {
                        // The cache was already cleared on stop or disable, so the next getGatt
                        // builds a fresh connection.
                        isStopped = false
                    }

                    else -> {}
                }
            }
        }, eventsLoop)
    }

    private fun getGatt(): GattConnection {
        if (isStopped) {
            throw IOException("Peripheral is stopped")
        }

        var gatt = _gatt?.takeIf {
            it.isValid()
        }

        if (gatt != null) {
            return gatt
        }

        // A device that is not bonded has to be found by a scan before connecting
        if (device.bondState != BOND_BONDED) {
            // use closes the scanner once the first match arrives or the 40 second wait runs out;
            // a timeout becomes null and is reported as a failed lookup.
            val event = scanner.newScanner(filter).use {
                try {
                    it.next(40, TimeUnit.SECONDS)
                } catch (e: TimeoutException) {
                    null
                }
            }

            if (event == null)
                throw IOException("The device lookup failed")
        }

        // Recheck under the lock, because another caller may have connected, or Bluetooth may have
        // stopped, while this one was scanning.
        lock.withLock {
            if (isStopped) {
                throw IOException("Peripheral is stopped")
            }

            gatt = _gatt?.takeIf {
                it.isValid()
            }

            if (gatt != null) {
                return gatt!!
            }

            // Waits at most 5 seconds for the shared connection lock and makes no connection
            // attempt if it cannot get it.
            if (!connectionLock.lock("BlePeripheral", 5L, TimeUnit.SECONDS)) {
                throw IOException("GATT connection timeout")
            }

            // On success the connection lock stays held; only a throwing factory releases it here
            // before rethrowing.
            try {
                gatt = gattConnectionFactory(device.name ?: device.address)
                _gatt = gatt
                return gatt!!
            } catch (e: Exception) {
                connectionLock.unlock()
                throw e
            }
        }
    }

    /**
     * Every read goes through getGatt, so it may block on a scan and a connect, and it throws
     * IOException when stopped or when the lookup fails.
     */
    override val services: List<Service>
        get() = getGatt().getServices()
}
