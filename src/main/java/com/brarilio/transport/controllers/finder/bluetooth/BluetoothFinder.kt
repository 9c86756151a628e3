/*
 * Runs Bluetooth discovery in two passes, the modern scanner first and then the legacy one,
 * chained by a single listener. Found devices are matched by name to printer or pay-terminal
 * classes. Each match is reported to the transport as it is found and is also collected in a
 * shared array; that array is sent in full and cleared when the legacy pass ends, and then the
 * running flag is released. In endless mode each device is reported at once by name and address,
 * with no matching or collecting.
 */
package com.brarilio.transport.controllers.finder.bluetooth

import android.Manifest.permission.BLUETOOTH
import android.Manifest.permission.BLUETOOTH_CONNECT
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.core.content.PermissionChecker
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.brarilio.transport.Transport
import com.brarilio.transport.controllers.finder.Device
import com.brarilio.transport.controllers.finder.bluetooth.legacyScanner.LegacyScanner
import com.brarilio.transport.controllers.finder.bluetooth.modernScanner.ModernScanner
import com.brarilio.transport.controllers.finder.ethernet.EthernetFinder
import com.brarilio.transport.controllers.printers.epson.Epson
import com.brarilio.transport.controllers.printers.escpos.Escpos
import com.brarilio.transport.controllers.printers.star.StarSearcher
import com.brarilio.transport.future.JSONArray
import com.brarilio.transport.future.aliasOrName
import com.brarilio.ui.MainActivity
import java.util.Locale
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread
import org.json.simple.JSONObject

object BluetoothFinder {
    const val DEFAULT_SEARCH_TIMEOUT: Long = 20000
    private const val TAG = "BleDev"
    internal val devices = JsonArray()

    var searchIsRunning = AtomicBoolean(false)

    /**
     * Stored in upper case using US locale rules, so both "ua" and "UA" select the miniPos class
     * for PP terminals.
     */
    var country: String = ""
        set(value) {
            field = value.uppercase(Locale.US)
        }

    internal val modernSearch = ModernScanner()
    internal val legacyScanner = LegacyScanner()

    @SuppressLint("MissingPermission")
    internal fun checkBluetoothDevice(device: android.bluetooth.BluetoothDevice): Device? {
        val deviceName = device.aliasOrName

        Log.i(TAG, "Found device ${device.name}")

        // Order matters: the first matching rule wins, so a name beginning with PP becomes a pay
        // terminal even if a printer check would also accept it; names that match no rule give
        // null and are dropped.
        return when {
            deviceName.startsWith("PP") -> BluetoothDevices.BluetoothPayTerminal(device, if (country == "UA") "miniPos" else "iKhokha")
            deviceName.startsWith("SumUp") -> BluetoothDevices.BluetoothPayTerminal(device, "sumUp")
            deviceName.contains("zalsaVel") || deviceName.contains("Miura") -> BluetoothDevices.BluetoothPayTerminal(device, "zalsaVel")
            Escpos.checkBleDeviceName(deviceName) -> BluetoothDevices.BluetoothPrinter(device)
            Epson.checkEpson(deviceName) -> BluetoothDevices.BluetoothPrinter(device, "epson")
            else -> null
        }
    }

    /**
     * Sends the accumulated list along with whether Ethernet search is still running, empties it, then
     * releases the Bluetooth flag.
     */
    internal fun finishSearch(transport: Transport) {
        transport.newAnswer(JsonObject().apply { add("devices", devices) }, EthernetFinder.searchIsRunning.get())
        devices.removeAll { true }
        searchIsRunning.set(false)
    }

    private fun checkBluetoothConnectPermission(activity: MainActivity): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ContextCompat.checkSelfPermission(activity, BLUETOOTH_CONNECT) == PermissionChecker.PERMISSION_GRANTED
        } else {
            ContextCompat.checkSelfPermission(activity, BLUETOOTH) == PermissionChecker.PERMISSION_GRANTED
        }
    }

    fun search(activity: MainActivity, transport: Transport, isEndless: Boolean = false) {
        // A missing permission, an absent adapter or a disabled adapter each release the flag and
        // return without sending any answer.
        if (!checkBluetoothConnectPermission(activity) || BluetoothAdapter.getDefaultAdapter()?.isEnabled != true) {
            searchIsRunning.set(false)
            return
        }

        // Star Bluetooth printers are searched by their own searcher before the scanners start.
        StarSearcher.searchBluetoothStars(activity, transport)

        val listener = object : ScannerListener {
            override fun onNewDevice(device: android.bluetooth.BluetoothDevice) {
                // в бесконечном режиме отправляем девайс сразу без проверки наименования
                if (isEndless) {
                    transport.answer(JSONObject(mapOf("devices" to JSONArray(JSONObject(mapOf("name" to device.aliasOrName, "id" to device.address)))) ), true)
                    return
                }

                // In normal mode a device whose name is null is skipped, even though the matching
                // itself uses the alias-or-name value.
                device.name ?: return

                checkBluetoothDevice(device)?.let {
                    val deviceJson = it.toJSON()
                    // Each match is kept for the final list and is also sent immediately, with
                    // true as the second argument.
                    devices.add(deviceJson)
                    transport.newAnswer(JsonObject().apply { add("devices", JsonArray().apply { add(deviceJson) }) }, true)
                }

            }

            override fun onSearchEnded(type: Int) {
                // The modern scanner's listener is cleared on either end event. After the modern
                // pass, the same listener is handed to the legacy scanner. Only the legacy end
                // event triggers finishSearch.
                modernSearch.listener = null

                when (type) {
                    ScannerListener.MODERN_SEARCH_ENDED -> {
                        legacyScanner.listener = this
                        legacyScanner.startSearch()
                    }
                    ScannerListener.LEGACY_SEARCH_ENDED -> {
                        finishSearch(transport)
                    }
                }
            }
        }

        modernSearch.listener = listener

        thread {
            Log.i("SEARCH_BT", "Start searching Bluetooth devices")
            modernSearch.startSearch(activity)
        }
    }
}
