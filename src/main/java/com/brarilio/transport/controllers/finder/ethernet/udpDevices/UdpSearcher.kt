/*
 * Finds printers on the local network by broadcasting UDP probe commands and passing each reply to
 * the matching UdpDevice check. sendPackets probes the Sam4s, Epson and Bixolon types one after
 * another. It handles replies on separate threads counted by handlingCounter and waits for them
 * before probing the next type. Found devices are logged, added to EthernetFinder.devices and sent
 * through transport. singleUdpSearch probes one type chosen from request data, handles replies on
 * its own thread, and only sends each new device through transport.
 */
package com.brarilio.transport.controllers.finder.ethernet.udpDevices

import android.content.Context
import android.util.Log

import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.brarilio.helpers.HostSettings
import com.brarilio.helpers.Logger
import com.brarilio.transport.Transport
import com.brarilio.transport.controllers.finder.Device
import com.brarilio.transport.controllers.finder.ethernet.EthernetFinder
import com.brarilio.transport.controllers.finder.ethernet.udpDevices.escpos.BixolonUdp
import com.brarilio.transport.controllers.finder.ethernet.udpDevices.escpos.EpsonUdp
import com.brarilio.transport.controllers.finder.ethernet.udpDevices.escpos.Sam4sUdp
import com.brarilio.transport.controllers.finder.ethernet.udpDevices.escpos.StarUdp
import com.brarilio.transport.future.getLocalIp
import com.brarilio.ui.MainActivity

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.SocketException
import java.util.concurrent.atomic.AtomicInteger

import kotlin.concurrent.thread

import org.json.simple.JSONObject

class UdpSearcher(private val transport: Transport, private val logger: Logger,
    private val country: String, private val context: Context) {
    /**
     * Number of reply-handling threads still running in sendPackets, polled by await.
     */
    private val handlingCounter = AtomicInteger(0)

    @Throws(InterruptedException::class, SocketException::class)
    fun sendPackets(localIp: String): List<Int> {
        val subnet = localIp.substringBeforeLast(".")
        // StarUdp is not probed here; only singleUdpSearch can select it.
        val devices = listOf(Sam4sUdp(subnet), EpsonUdp(subnet), BixolonUdp(subnet))

        val resultRanges = mutableListOf<Int>()

        devices.forEach { device ->
            DatagramSocket(null).use { socket ->
                socket.broadcast = true
                socket.soTimeout = device.timeout
                // A null receivePort binds an ephemeral port.
                socket.bind(InetSocketAddress(device.receivePort ?: 0))
                try {
                    device.command?.also {
                        // A null command sends nothing, so the socket only listens.
                        val addr = InetSocketAddress(HostSettings.broadcast("255.255.255.255"), device.sendPort)
                        socket.send(DatagramPacket(it, it.size, addr))
                    }

                    // The loop ends only through an exception, normally the read timeout after
                    // device.timeout milliseconds without a reply. The catch below treats that as
                    // the end of this type.
                    while (true) {
                        // A new buffer is made for each packet because the handling thread keeps
                        // using it after the next receive. checkDevice gets all 1024 bytes, not
                        // trimmed to the packet length.
                        val info = ByteArray(1024)
                        val packet = DatagramPacket(info, info.size)
                        socket.receive(packet)
                        val address = packet.address.hostAddress
                        Log.i("UDP_SEARCH", "Received packet from $address for ${device.javaClass.name}")

                        // Skips this host's own broadcast echo.
                        if (address != localIp) {
                            thread {
                                handlingCounter.incrementAndGet()
                                val dev = device.checkDevice(address, info)
                                dev?.also {
                                    synchronized(resultRanges) {
                                        // Records the last octet, for example 57 for 192.168.1.57.
                                        // The lock also stops answer calls from running at the
                                        // same time. A host that replies more than once is checked
                                        // each time.
                                        resultRanges.add(address.substringAfterLast(".").toInt())
                                        answer(it)
                                    }
                                }
                                handlingCounter.decrementAndGet()
                            }
                        }
                    }
                } catch (e: Exception) {
                    Log.d("UDP_SEARCH", "Finished ${device.javaClass.name} with reason ${e.message ?: e.toString()}")
                }
            }
            // Runs after the socket is closed, so replies to one type are handled before the next
            // type is probed.
            await()
        }
        return resultRanges
    }

    private fun answer(device: Device) {
        val jsonObject = device.toJSON()
        logger.setSearch("$jsonObject\n")
        EthernetFinder.devices.add(jsonObject)
        // Each found device goes out as its own message whose "devices" array holds one entry.
        val message = JsonObject()
        message.add("devices", JsonArray().also { it.add(jsonObject) })
        transport.newAnswer(message, true)
    }

    // Waits until all packet handling threads have finished
    @Throws(InterruptedException::class)
    private fun await() {
        do {
            // Always sleeps at least once, so each call takes at least 200 ms.
            Thread.sleep(200)
        } while (handlingCounter.get() != 0)
    }

    companion object {
        private fun getDevice(context: Context, supportedDevice: SupportedUdpDevice, subnet: String): UdpDevice? =
            when (supportedDevice) {
                SupportedUdpDevice.Sam4s -> Sam4sUdp(subnet)
                SupportedUdpDevice.Epson -> EpsonUdp(subnet)
                SupportedUdpDevice.Star -> StarUdp(subnet)
                SupportedUdpDevice.Bixolon -> BixolonUdp(subnet)
            }

        @Throws(InterruptedException::class, SocketException::class)
        fun singleUdpSearch(activity: MainActivity, transport: Transport, data: JSONObject) {
            val device = data["device"] as JSONObject
            val deviceClassName = device["deviceClass"] as? String ?: return
            // A deviceClass of "epson" selects Epson directly. Otherwise the first word of name
            // must equal an enum constant exactly: "Bixolon SRP" gives Bixolon, while "bixolon
            // SRP" or an unknown word ends the search silently.
            val supportedDevice = when {
                deviceClassName == "epson" -> SupportedUdpDevice.Epson
                else -> try {
                    SupportedUdpDevice.valueOf((device["name"] as String).substringBefore(" "))
                } catch (e: Exception) {
                    return
                }
            }
            val localIp = getLocalIp(activity)
            val subnet = localIp.substringBeforeLast(".")
            val udpDevice = getDevice(activity, supportedDevice, subnet) ?: return

            Log.i("SingleUdp", "Looking for ${udpDevice.javaClass.simpleName}")

            // Unlike sendPackets, the port is bound when the socket is constructed.
            DatagramSocket(udpDevice.receivePort ?: 0).use { socket ->
                socket.broadcast = true
                socket.soTimeout = udpDevice.timeout
                val usedIps = mutableListOf<String>()
                var count = 0
                // Runs two rounds. Each round broadcasts, reads replies until an exception, then
                // sleeps 2 seconds and increments count, and count reaching 2 breaks out.
                while (true) {
                    if (count > 1) break
                    try {
                        udpDevice.command?.also {
                            val addr = InetAddress.getByName(HostSettings.broadcast("255.255.255.255"))
                            val broadcastPacket = DatagramPacket(it, it.size, addr, udpDevice.sendPort)
                            socket.send(broadcastPacket)
                        }

                        while (true) {
                            val info = ByteArray(1024)
                            // The address and port given here are replaced by the sender's when
                            // receive fills the packet.
                            val packet = DatagramPacket(
                                info, info.size,
                                InetAddress.getByName(HostSettings.broadcast("255.255.255.255")),
                                udpDevice.receivePort ?: udpDevice.sendPort
                            )
                            socket.receive(packet)
                            val address = packet.address.hostAddress
                            // usedIps lasts across both rounds, so a device found in the first
                            // round is not reported again after the second broadcast. Hosts whose
                            // reply failed the check are checked again.
                            if (address == localIp || usedIps.contains(address)) continue

                            val devFound = udpDevice.checkDevice(address, info)
                            if (devFound != null) {
                                // Stores the ip reported by the found device, which the skip check
                                // above compares with the sender address.
                                usedIps.add(devFound.ip)
                                Log.i(
                                    "SingleUdp",
                                    "Found ${udpDevice.javaClass.simpleName} on ${devFound.ip} with id ${devFound.id}"
                                )

                                val message = JsonObject()
                                message.add("devices", JsonArray().also {
                                    it.add(devFound.toJSON())
                                })
                                transport.newAnswer(message, true)
                            }
                        }
                    } catch (e: Exception) {
                        Thread.sleep(2000)
                        Log.e("SingleUdp", "Finished looking with exc: ${e.message}")
                        count++
                    }
                }
            }
        }
    }
}
