/*
 * Describes one UDP discovery probe: its ports, read timeout in milliseconds, optional broadcast
 * command, and a check that turns a reply into a device or null.
 */
package com.brarilio.transport.controllers.finder.ethernet.udpDevices

import com.brarilio.transport.controllers.finder.ethernet.EthernetDevice

interface UdpDevice {
    val sendPort: Int
    val receivePort: Int?
        get() = null
    val timeout: Int
        get() = 1000
    fun checkDevice(ip: String, info: ByteArray): EthernetDevice?
    val command: ByteArray?
}
