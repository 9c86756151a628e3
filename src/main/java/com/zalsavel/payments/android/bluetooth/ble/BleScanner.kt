/*
 * Shares one Bluetooth LE hardware scan among any number of consumer scanners and queues its
 * results for them. newScanner registers a settings filter and returns a scanner whose next()
 * blocks on a lock-guarded event list. Filter changes and controller state changes are handled on
 * eventsLoop. They drive a three-step state (idle, stopping, scanning) and start or stop the
 * hardware through the abstract startScanner and stopScanner. Subclasses feed results in through
 * onBleDeviceFound, onBleDeviceLost and onBleScanFailed. Stopping the scan replaces the session
 * number, which ends the next() loop of every scanner created before it.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.BluetoothDevice
import android.os.SystemClock
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BluetoothController
import com.zalsavel.payments.android.bluetooth.BluetoothScanner
import com.zalsavel.payments.android.bluetooth.BluetoothScannerHelper
import com.zalsavel.payments.android.bluetooth.ScanEvent
import com.zalsavel.payments.android.bluetooth.ScanEventType
import com.zalsavel.payments.android.bluetooth.ScanResult
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.bluetooth.bluetoothScanner
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal abstract class BleScanner(
    private val bluetooth: BluetoothController,
    private val eventsLoop: EventsLoop,
    private val clock: PlatformClock
) : BluetoothScannerHelper {

    private val lock = ReentrantLock()

    /**
     * Guarded by lock and signalled on every change to events and on close, so blocked next()
     * calls wake and check again.
     */
    private val newItem = lock.newCondition()

    /**
     * Holds at most one device event per address, since found and lost both drop earlier entries
     * for that address; a failure replaces the whole list with a single exception entry.
     */
    private val events = mutableListOf<BleScanEvent>()

    /**
     * One entry per open scanner, added and removed through posts to eventsLoop; its size decides
     * whether the hardware can carry a single filter.
     */
    private val filters = mutableListOf<ScannerSettings>()

    private var scannerState = STATE_IDLE

    /**
     * Truncated to Int. Each stop assigns a fresh value, and each scanner keeps the value from its
     * creation, so a mismatch tells its next() that the scan it joined has ended.
     */
    @Volatile
    private var session = clock.timeSinceBootInNanos.toInt()

    /**
     * True while the running hardware scan was started with the single filter, so a second filter
     * needs a restart without it.
     */
    private var hasHardwareFilter = false

    /**
     * Set from the controller state and read by consumer threads in next(), which returns null at
     * once while it is true.
     */
    @Volatile
    private var isBluetoothDisabled = false

    init {
        // The observer is registered with eventsLoop, the same loop that addFilter and
        // removeFilter are posted to.
        bluetooth.state.addObserver(object : StateObserver<Bluetooth.State> {
            override fun onNext(state: Bluetooth.State) {
                when {
                    state is Bluetooth.State.Working -> onWorking()
                    state is Bluetooth.State.LowEnergyScanning -> onStartScan()
                    state is Bluetooth.State.StoppingLowEnergyScan -> onStopScan()
                    state is Bluetooth.State.Disabled -> onDisabled()
                }
            }
        }, eventsLoop)
    }

    private fun onWorking() {
        isBluetoothDisabled = false
    }

    private fun onDisabled() {
        isBluetoothDisabled = true
        // Disabling also ends the scan, so open scanners see a new session and return null.
        onStopScan()
    }

    internal abstract fun startScanner(filter: ScannerSettings?): Boolean

    private fun onStartScan() {
        // Reached when the controller reports LowEnergyScanning. From stopping, the hardware is
        // still running, so only the state flips back; from idle, the hardware is started.
        if (scannerState == STATE_SCANNING) {
            // Ignore
        } else if (scannerState == STATE_STOPPING) {
            scannerState = STATE_SCANNING
        } else {
            // A single filter can be applied by the hardware scanner itself
            val filter = if (filters.size == 1) filters.first() else null
            if (startScanner(filter)) {
                scannerState = STATE_SCANNING
                hasHardwareFilter = filter != null
            } else {
                Log.bluetoothScanner.e("Failed to start low energy scanning")
                // On failure everything is reset and the controller is told to stop, so open
                // scanners are released.
                onStopBleScanning()
            }
        }
    }

    private fun onStopBleScanning() {
        // Only a non-idle state has hardware running to stop. The new session ends every open
        // next() loop, the clear drops stale results, and signalAll wakes blocked consumers to see
        // both.
        if (scannerState != STATE_IDLE) {
            stopScanner()
        }
        scannerState = STATE_IDLE
        session = clock.timeSinceBootInNanos.toInt()
        lock.withLock {
            events.clear()
            newItem.signalAll()
        }
        bluetooth.action(BluetoothController.Action.StopLowEnergyScan)
    }

    private fun onStopScan() {
        // Compares against the highest state, so it only acts while scanning; the filters of open
        // scanners go with the scan.
        if (scannerState >= STATE_SCANNING) {
            scannerState = STATE_STOPPING
            filters.clear()
            onStopBleScanning()
        }
    }

    internal abstract fun stopScanner()

    internal fun addFilter(filter: ScannerSettings) {
        filters.add(filter)
        // Parsed as (scanning with a hardware filter) or stopping; in either case the hardware is
        // restarted unfiltered. Otherwise the controller is asked to start LE scanning, and
        // onStartScan runs when it reports LowEnergyScanning.
        if (scannerState == STATE_SCANNING && hasHardwareFilter || scannerState == STATE_STOPPING) {
            stopScanner()
            if (startScanner(null)) {
                hasHardwareFilter = false
            } else {
                // The hardware was already stopped above, so the state is set to idle first to
                // keep onStopBleScanning from stopping it again.
                scannerState = STATE_IDLE
                onStopBleScanning()
            }
        } else {
            bluetooth.action(BluetoothController.Action.StartLowEnergyScan)
        }
    }

    override fun newScanner(settings: ScannerSettings): BluetoothScanner {
        // The scanner takes the current session at once; its filter is registered later on
        // eventsLoop.
        val scanner = BluetoothScannerImpl(settings, session)
        eventsLoop.post { addFilter(settings) }
        return scanner
    }

    internal fun onBleDeviceFound(result: ScanResult): Boolean {
        lock.withLock {
            // Drops any earlier event for this address so each device keeps only its latest state;
            // elapsedRealtime orders events for consumers.
            events.retainAll {
                it.event?.item?.address != result.address
            }
            events.add(
                BleScanEvent(
                    SystemClock.elapsedRealtime(),
                    ScanEvent(ScanEventType.DeviceFound, result)
                )
            )
            newItem.signalAll()
            return true
        }
    }

    internal fun onBleDeviceLost(result: ScanResult): Boolean {
        lock.withLock {
            // Same replacement as for found devices, recording the device as lost.
            events.retainAll {
                it.event?.item?.address != result.address
            }
            events.add(
                BleScanEvent(
                    SystemClock.elapsedRealtime(),
                    ScanEvent(ScanEventType.DeviceLost, result)
                )
            )
            newItem.signalAll()
            return true
        }
    }

    internal fun onBleScanFailed(exception: Exception): Boolean {
        lock.withLock {
            // Earlier results are discarded so every consumer reaches the failure, which next()
            // throws wrapped in IOException.
            events.clear()
            events.add(BleScanEvent(SystemClock.elapsedRealtime(), null, exception))
            newItem.signalAll()
            return true
        }
    }

    override fun onDeviceFound(device: BluetoothDevice, rssi: Short) {
        // Results arrive through onBleDeviceFound and onBleDeviceLost instead, so this helper
        // callback and onScanStopped throw if reached.
        throw AssertionError("Should never be called")
    }

    override fun onScanStopped() {
        throw AssertionError("Should never be called")
    }

    internal fun removeFilter(filter: ScannerSettings) {
        filters.remove(filter)
        if (filters.isEmpty()) {
            // After the last scanner closes, the scan waits 800 ms in the stopping state so that a
            // scanner opened meanwhile can reuse the running hardware.
            if (scannerState == STATE_SCANNING) {
                scannerState = STATE_STOPPING
                eventsLoop.schedule(
                    "ble-scanner-stop",
                    800,
                    TimeUnit.MILLISECONDS
                ) {
                    // If filters are still empty and the state is still stopping, the scan stops
                    // for real; if a filter was added in the meantime, scanning goes on.
                    if (filters.isEmpty()) {
                        if (scannerState == STATE_STOPPING) {
                            onStopBleScanning()
                        }
                    } else {
                        scannerState = STATE_SCANNING
                    }
                }
            }
        }
    }

    /**
     * Each consumer reads the shared list through its own cursor (index) and remembers the last
     * event it returned (lastTimestamp, lastAddress).
     */
    inner class BluetoothScannerImpl(val filter: ScannerSettings, private val sessionId: Int) :
        BluetoothScanner {

        private var isClosed = false

        private var lastTimestamp = Long.MIN_VALUE

        private var lastAddress: String? = null

        /**
         * Int.MAX_VALUE makes the first next() find its start position by timestamp.
         */
        private var index = Int.MAX_VALUE

        /**
         * A zero timeout means waiting without limit.
         */
        override fun next(): ScanEvent? = next(0L)

        override fun next(timeout: Long, timeUnit: TimeUnit): ScanEvent? {
            return next(timeUnit.toNanos(timeout))
        }

        private fun next(timeoutNanos: Long): ScanEvent? {
            if (isBluetoothDisabled) {
                Log.bluetoothScanner.d("Bluetooth disabled, ignoring scan attempt")
                return null
            }

            lock.withLock {
                var remainingTimeout = timeoutNanos
                // Returns null once this scanner is closed or the scan it joined has been stopped.
                while (!isClosed && session == sessionId) {
                    if (events.isNotEmpty()) {
                        // When the cursor has run past the list, it is rewound to the first event
                        // not older than lastTimestamp. For example, timestamps [100, 200, 300]
                        // with lastTimestamp 200 stop at index 1. At first, with Long.MIN_VALUE,
                        // the walk reaches index 0 and delivers from the start.
                        if (index >= events.size) {
                            index = events.lastIndex
                            while (index > 0 && events[index].timestamp > lastTimestamp) {
                                index--
                            }
                            if (events[index].timestamp < lastTimestamp) index++
                        }

                        while (index < events.size) {
                            val event = events[index++]
                            if (event.exception != null) {
                                throw IOException("Scan attempt failed", event.exception)
                            }

                            val value = event.event
                            // The timestamp-and-address check skips the event just returned, which
                            // the rewind lands on again.
                            if (value != null && filter.match(value.item) &&
                                (lastTimestamp != event.timestamp || lastAddress != value.item.address)
                            ) {
                                lastTimestamp = event.timestamp
                                lastAddress = value.item.address
                                return value
                            }
                        }
                    }

                    // A zero timeout waits until signalled; otherwise awaitNanos returns the time
                    // still left, and a negative remainder ends the wait with TimeoutException.
                    if (timeoutNanos == 0L) {
                        newItem.await()
                    } else if (remainingTimeout < 0L) {
                        throw TimeoutException()
                    } else {
                        remainingTimeout = newItem.awaitNanos(remainingTimeout)
                    }
                }
            }
            return null
        }

        override fun close() {
            // Only the first call marks the scanner closed and wakes any blocked next() so it
            // returns null; the filter is then removed on eventsLoop.
            lock.withLock {
                if (isClosed) {
                    return
                }
                isClosed = true
                newItem.signalAll()
            }

            eventsLoop.post { removeFilter(filter) }
        }
    }

    private companion object {
        /**
         * This state indicates that scanning is inactive
         */
        private const val STATE_IDLE = 0

        /**
         * This state indicates that hardware scanner will be stopped
         * soon unless a new scanner will be created
         */
        private const val STATE_STOPPING = 1

        /**
         * This state indicates that the scanner is running
         */
        private const val STATE_SCANNING = 2
    }
}
