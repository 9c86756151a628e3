/*
 * Shares one platform classic Bluetooth discovery among many BluetoothScanner readers. newScanner
 * counts users and, on the first, asks the controller to start a classic scan. The controller's
 * state, observed on the events loop, then starts or stops the platform scanner. Found devices and
 * failures are appended to one list under a lock and signalled through a condition, and each
 * scanner reads that list from its own index. Stopping replaces the session value, which ends
 * every scanner created before it, and closing the last scanner stops discovery.
 */
package com.zalsavel.payments.android.bluetooth.classic

import android.bluetooth.BluetoothDevice
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.android.commons.util.PlatformClock
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BluetoothController
import com.zalsavel.payments.android.bluetooth.BluetoothScanner
import com.zalsavel.payments.android.bluetooth.BluetoothScannerHelper
import com.zalsavel.payments.android.bluetooth.ScanEvent
import com.zalsavel.payments.android.bluetooth.ScanEventType
import com.zalsavel.payments.android.bluetooth.ScannerSettings
import com.zalsavel.payments.android.bluetooth.bluetoothScanner
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.locks.ReentrantLock
import kotlin.concurrent.withLock

internal class ClassicBluetoothScannerHelperImpl(
        private val bluetooth: BluetoothController,
        private val eventsLoop: EventsLoop,
        private val scanner: PlatformScannerWrapper = PlatformScannerWrapperImpl(),
        private val clock: PlatformClock = Platform.clock
) : BluetoothScannerHelper {

    /**
     * Set from controller state changes; while it is true, next() returns null at once without
     * touching the lock.
     */
    @Volatile
    private var isBluetoothDisabled: Boolean = false

    /**
     * Set to 2 by startScanner. stopScanner and removeUser set 1 and onScanStopped sets 0, and
     * stopScanner proceeds only from 2.
     */
    @Volatile
    private var scannerState = 0
    /**
     * Count of open scanners: going from 0 to 1 requests a scan, and going from 1 to 0 stops it.
     */
    private val users = AtomicInteger()

    /**
     * Guards devices, session, scannerState changes and each scanner's closed flag; deviceFound
     * wakes readers blocked in next().
     */
    private val lock = ReentrantLock()
    private val deviceFound = lock.newCondition()
    /**
     * Events shared by all scanners; each reader keeps its own index, so every open scanner sees
     * each event appended since the last clear.
     */
    private val devices = ArrayList<ClassicScanEvent>()

    /**
     * Scanners capture this value when created; stopScanner replaces it, so readers from an older
     * session leave their loop and get null.
     */
    @Volatile
    private var session = clock.timeSinceBootInNanos.toInt()

    init {
        bluetooth.state.addObserver(object : StateObserver<Bluetooth.State> {
            override fun onNext(state: Bluetooth.State) {
                when (state) {
                    is Bluetooth.State.Working -> {
                        onWorking()
                    }
                    is Bluetooth.State.ClassicScanning -> {
                        startScanner()
                    }
                    is Bluetooth.State.StoppingClassicScan -> {
                        stopScanner()
                    }
                    is Bluetooth.State.Disabled -> {
                        onDisabled()
                    }
                    else -> {}
                }
            }
        }, eventsLoop)
    }

    private fun onDisabled() {
        isBluetoothDisabled = true
        stopScanner()
    }

    private fun onWorking() {
        isBluetoothDisabled = false
    }

    /**
     * Only the call that brings the count to zero clears the list and stops the platform scanner;
     * the stop runs outside the lock.
     */
    private fun removeUser() {
        if (users.decrementAndGet() == 0) {
            lock.withLock {
                scannerState = 1
                devices.clear()
            }
            scanner.stop()
        }
    }

    private fun startScanner() {
        // The unlocked check is a fast path; it is repeated under the lock so two callers cannot
        // both set 2 and start the scanner twice.
        if (scannerState == 2) {
            return
        }
        lock.withLock {
            if (scannerState == 2) {
                return
            }
            scannerState = 2
        }

        if (scanner.start()) {
            Log.bluetoothScanner.d("Classic bluetooth scanner started")
        } else {
            // On failure the controller is told to stop the classic scan, posted to the events
            // loop rather than run inside this handler.
            eventsLoop.post {
                bluetooth.action(BluetoothController.Action.StopClassicScan)
            }
            Log.bluetoothScanner.d("Can't start classic bluetooth scanner")
        }
    }

    private fun stopScanner() {
        // Returns when the state is not 2, so repeated stop or disable events do nothing.
        if (scannerState < 2) {
            return
        }
        lock.withLock {
            if (scannerState < 2) {
                return
            }

            // A new session value plus signalAll wakes every waiting reader, which then sees its
            // sessionId differ and returns null.
            session = clock.timeSinceBootInNanos.toInt()
            devices.clear()
            deviceFound.signalAll()
            scannerState = 1
        }

        scanner.stop()
    }

    override fun newScanner(settings: ScannerSettings): BluetoothScanner {
        // The scanner is tied to the current session before the count rises; only the first user
        // triggers StartClassicScan, and later ones join the running scan.
        val scanner = ClassicBluetoothScanner(session)

        if (users.incrementAndGet() == 1) {
            bluetooth.action(BluetoothController.Action.StartClassicScan)
        }

        return scanner
    }

    override fun onDeviceFound(device: BluetoothDevice, rssi: Short) {
        lock.withLock {
            // Only dual-mode devices are deduplicated by address against events already in the
            // list; other types are appended on every report.
            if (device.type == BluetoothDevice.DEVICE_TYPE_DUAL) {
                val oldDevice = devices.firstOrNull { it.event?.item?.address == device.address }
                if (oldDevice != null) {
                    return
                }
            }

            devices.add(ClassicScanEvent(event = ScanEvent(ScanEventType.DeviceFound, ClassicBluetoothScanResult(device, rssi))))
            deviceFound.signalAll()
        }
    }

    override fun onScanStopped() {
        Log.bluetoothScanner.d("Classic bluetooth scanner stopped by system")

        // While users remain, a system stop first tries a restart; if that fails, an IOException
        // entry is queued so each reader's next() throws when it reaches it.
        if (users.get() != 0) {
            if (scanner.start()) {
                Log.bluetoothScanner.d("Classic bluetooth scanner successfully restarted")
                return
            }

            lock.withLock {
                devices.add(ClassicScanEvent(exception = IOException("Can't restart scanning")))
                deviceFound.signalAll()
            }
        }

        // Reached with no users or after a failed restart: the controller is asked to stop and the
        // state drops to 0.
        bluetooth.action(BluetoothController.Action.StopClassicScan)
        scannerState = 0
        Log.bluetoothScanner.d("Classic bluetooth scanner stopped")
    }

    /**
     * Reader over the shared device list; index is the position of the next event this reader
     * returns.
     */
    inner class ClassicBluetoothScanner(private val sessionId: Int) : BluetoothScanner {
        private var index = 0
        private var isClosed: Boolean = false

        /**
         * Only the first call wakes blocked readers and gives up this reader's user count; later
         * calls return at once.
         */
        override fun close() {
            lock.withLock {
                if (isClosed) {
                    return
                }
                isClosed = true
                deviceFound.signalAll()
            }
            removeUser()
        }

        override fun next() = next(0)
        override fun next(timeout: Long, timeUnit: TimeUnit) = next(timeUnit.toNanos(timeout))
        /**
         * A timeout of 0 waits without limit. Example: next(2, SECONDS) gives 2_000_000_000 ns; a
         * wake after 1.5 s with no new event leaves 500_000_000 ns, and once awaitNanos returns a
         * negative remainder a TimeoutException is thrown.
         */
        private fun next(timeoutNanos: Long): ScanEvent? {
            if (isBluetoothDisabled) {
                Log.bluetoothScanner.d("Bluetooth disabled, ignoring scan attempt")
                return null
            }
            return lock.withLock {
                var timeoutNanosLeft = timeoutNanos
                // The loop ends with null when this reader is closed or its session has been
                // replaced by stopScanner.
                while (!isClosed && session == sessionId) {
                    if (index >= devices.size) {
                        if (timeoutNanos == 0L) {
                            deviceFound.await()
                        } else {
                            if (timeoutNanosLeft < 0) {
                                throw TimeoutException()
                            }
                            timeoutNanosLeft = deviceFound.awaitNanos(timeoutNanosLeft)
                        }
                    } else {
                        val scanEvent = devices[index++]
                        // A queued failure is rethrown wrapped, and the index has already moved
                        // past it.
                        scanEvent.exception?.run {
                            throw IOException("Scan attempt failed", this)
                        }

                        return scanEvent.event
                    }
                }
                null
            }
        }
    }
}
