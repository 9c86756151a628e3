/*
 * Starts device discovery over Ethernet, Bluetooth and USB. The running flags of the two finders
 * act as a shared gate, so a new combined search is refused while either one is active. The
 * Bluetooth flag is claimed before the Ethernet flag is set. When Bluetooth is disabled or a
 * permission is missing, the code path that stops the search clears the Bluetooth flag itself. An
 * endless Bluetooth-only search waits for the flag to free up instead of being refused.
 */
package com.brarilio.transport.controllers.finder

import android.Manifest.permission.ACCESS_COARSE_LOCATION
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.Manifest.permission.BLUETOOTH_SCAN
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import com.brarilio.transport.Transport
import com.brarilio.transport.controllers.finder.bluetooth.BluetoothFinder
import com.brarilio.transport.controllers.finder.ethernet.EthernetFinder
import com.brarilio.transport.future.sleep
import com.brarilio.ui.MainActivity
import kotlin.concurrent.thread

object SearchController {
    /**
     * Each early return releases the Bluetooth flag that the caller already claimed; otherwise
     * BluetoothFinder.search takes ownership of that flag.
     */
    private fun maybeStartBluetooth(activity: MainActivity, transport: Transport, isEndless: Boolean) {
        if (Transport.isBluetoothDisabled) {
            BluetoothFinder.searchIsRunning.set(false)
            return
        }
        if (ContextCompat.checkSelfPermission(activity, ACCESS_COARSE_LOCATION) != PermissionChecker.PERMISSION_GRANTED) {
            activity.askForPermission(ACCESS_COARSE_LOCATION, 111)
            BluetoothFinder.searchIsRunning.set(false)
            return
        }
        // On Android 12 and above the runtime Bluetooth permissions are needed as well; a missing
        // connect permission triggers a request for both scan and connect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && ContextCompat.checkSelfPermission(activity, BLUETOOTH_CONNECT) != PermissionChecker.PERMISSION_GRANTED) {
            activity.askForPermissions(112, BLUETOOTH_SCAN, BLUETOOTH_CONNECT)
            BluetoothFinder.searchIsRunning.set(false)
            return
        }

        BluetoothFinder.search(activity, transport, isEndless)
    }

    fun disablePayTerminals() {
        EthernetFinder.shouldSearchPayTerminals = false
    }

    fun search(activity: MainActivity, transport: Transport) {
        val ethernetSearchIsRunning = EthernetFinder.searchIsRunning.get()
        val bluetoothSearchIsRunning = BluetoothFinder.searchIsRunning.get()
        if (ethernetSearchIsRunning || bluetoothSearchIsRunning) {
            Log.i("SEARCH_BLOCKED", "Ethernet: $ethernetSearchIsRunning, Bluetooth: $bluetoothSearchIsRunning")
            return
        }

        // Repeats the check atomically, so two concurrent callers cannot both get past the earlier
        // plain read; only the caller that wins continues.
        if (!BluetoothFinder.searchIsRunning.compareAndSet(false, true)) {
            Log.i("SEARCH_BLOCKED", "Ethernet: $ethernetSearchIsRunning, Bluetooth: true")
            return
        }
        EthernetFinder.searchIsRunning.set(true)

        thread {
            EthernetFinder.search(activity, transport)
        }
        maybeStartBluetooth(activity, transport, false)
        UsbFinder.searchUsbDevices(activity, transport)
    }

    fun searchEndlessBluetooth(activity: MainActivity, transport: Transport) {
        // дожидаемся завершения текущего bluetooth-поиска
        while (!BluetoothFinder.searchIsRunning.compareAndSet(false, true)) {
            sleep(1000)
        }
        maybeStartBluetooth(activity, transport, true)
    }
}
