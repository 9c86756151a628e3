/*
 * Discovers Star printers over Bluetooth, LAN and USB and reports each one to a Transport as a
 * Device. Each search runs the StarIO printer search, then opens every port it finds to read the
 * firmware model name. It builds a JsStar or JsLanStar from that name and sends it with
 * sendDevice. Ports whose model name cannot be read are skipped. The LAN search also collects the
 * last IP octet of each printer it reports.
 */
package com.brarilio.transport.controllers.printers.star

import android.content.Context
import android.util.Log
import com.brarilio.helpers.HostSettings
import com.brarilio.transport.Transport
import com.brarilio.transport.controllers.finder.Device
import com.brarilio.transport.future.sendDevice
import com.starmicronics.stario.PortInfo
import com.starmicronics.stario.StarIOPort
import java.util.Locale

object StarSearcher {
        private const val TAG: String = "STAR_F"
        private const val SEARCH_TYPE_BT: String = "BT:"
        private const val SEARCH_TYPE_TCP: String = "TCP:"
        private const val SEARCH_TYPE_USB: String = "USB:"

    /**
     * Prefers the MAC address; without one it uses the portName text after the first colon, which
     * drops the search type prefix.
     */
    private fun getId(portInfo: PortInfo): String {
        return if (portInfo.macAddress.isNotEmpty()) {
            portInfo.macAddress
        } else {
            portInfo.portName.substringAfter(":")
        }
    }

    /**
     * The firmware modelName picks the emulation, while the device's name comes from
     * portInfo.modelName; only the "lan" connection type gets the ip field, taken from the text
     * after the last colon of portName.
     */
    fun buildStarDevice(modelName: String, portInfo: PortInfo, connectionType: String): Device {
        return if(connectionType == "lan") {
            JsLanStar(
                name = portInfo.modelName,
                id = getId(portInfo).uppercase(Locale.US),
                deviceClass = "star",
                type = "printer",
                connectionType = connectionType,
                ip = portInfo.portName.substringAfterLast(":"),
                emulation = StarModels.getEmulationByModelName(modelName),
                portName = portInfo.portName
            )
        } else {
            JsStar(
                name = portInfo.modelName,
                id = getId(portInfo).uppercase(Locale.US),
                deviceClass = "star",
                type = "printer",
                connectionType = connectionType,
                emulation = StarModels.getEmulationByModelName(modelName),
                portName = portInfo.portName
            )
        }
    }


    /**
     * Calls onStarFound synchronously for each result; an exception from the search or from any
     * callback is logged and ends the loop, so later results are not reported.
     */
    private fun searchStars(type: String, context: Context, onStarFound: (PortInfo) -> Unit) {
        try {
            val stars = StarIOPort.searchPrinter(type, context)

            for(star in stars) {
                onStarFound(star)
            }
        } catch (e: java.lang.Exception) {
            Log.e(TAG, "Star_" + type + " search failed with exception")
            e.printStackTrace()
        }
    }
    

    fun searchBluetoothStars(context: Context, transport: Transport) {
        searchStars(SEARCH_TYPE_BT, context) { btStar ->
            val modelName = StarModels.getModelName(btStar, context) ?: return@searchStars
            val device = buildStarDevice(modelName, btStar, "Bluetooth")
            transport.sendDevice(device)
        }
    }

    fun searchLanStars(context: Context, transport: Transport): List<Int> {
        val usedIpEndings: MutableList<Int> = mutableListOf()
        // The library broadcasts to 255.255.255.255 itself, so it is left out when the broadcast is set elsewhere.
        if (HostSettings.broadcast("255.255.255.255") != "255.255.255.255") return usedIpEndings
        searchStars(SEARCH_TYPE_TCP, context) { lanStar ->
            val modelName = StarModels.getModelName(lanStar, context) ?: return@searchStars
            val device = buildStarDevice(modelName, lanStar, "lan")
            // toInt expects portName to end in digits after the last dot; otherwise its exception
            // reaches the catch in searchStars and ends the whole search.
            val ipEnding: Int = lanStar.portName
                .substringAfterLast(".")
                .toInt()
            // Endings are added only for printers that returned a model name, in the same order
            // the devices are sent.
            usedIpEndings.add(ipEnding)
            transport.sendDevice(device)
        }

        return usedIpEndings
    }

    fun searchUsbStars(context: Context, transport: Transport) {
        searchStars(SEARCH_TYPE_USB, context) { usbStar ->
            val modelName = StarModels.getModelName(usbStar, context) ?: return@searchStars
            val device = buildStarDevice(modelName, usbStar, "usb")
            transport.sendDevice(device)
        }
    }

    /**
     * emulation holds the Emulation ordinal produced by StarModels, not the enum value itself.
     */
    private open class JsStar(
        name: String,
        id: String,
        type: String,
        deviceClass: String,
        connectionType: String,
        val emulation: Int,
        val portName: String
    ): Device(name, id, type, deviceClass, connectionType)

    private class JsLanStar(
        name: String,
        id: String,
        type: String,
        val ip: String,
        deviceClass: String,
        connectionType: String,
        emulation: Int,
        portName: String
    ): JsStar(name, id, type, deviceClass, connectionType, emulation, portName)
}
