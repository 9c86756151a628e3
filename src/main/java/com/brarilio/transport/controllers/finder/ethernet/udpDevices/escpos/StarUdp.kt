/*
 * Finds Star printers by sending a fixed probe on port 22222 and listening on the same port.
 * Unlike the other finders, it overrides checkDevice and skips the base parsing. It needs only a
 * readable MAC from bytes 78 to 83, takes the first word of the model string at offset 204, and
 * reports each found device as reached over TCP at ESCPOS_PORT.
 */
package com.brarilio.transport.controllers.finder.ethernet.udpDevices.escpos

import com.brarilio.transport.controllers.finder.ethernet.EthernetDevice
import com.brarilio.transport.controllers.finder.ethernet.EthernetFinder

class StarUdp(localSubnet: String) : EscposUdp(localSubnet) {
    override val command = byteArrayOf(
        0x53, 0x54, 0x52, 0x5F, 0x42, 0x43, 0x41, 0x53, 0x54, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0, 0x0,
        0x52, 0x51, 0x31, 0x2E, 0x30, 0x2E, 0x30, 0x0, 0x0, 0x1C, 0x64, 0x31
    )
    override val sendPort: Int
        get() = 22222
    override val receivePort: Int?
        get() = sendPort
    override val macStart: Int
        get() = 78
    override val macEnd: Int
        get() = 84
    override val printerClass: String
        get() = "star"

    override fun checkDevice(ip: String, info: ByteArray): EthernetDevice? {
        val mac = helper.readMac(info.copyOfRange(macStart, macEnd)) ?: return null
        // Zero-terminated model string starting at offset 204; only its first word is used
        val name = String(
            info.drop(204).takeWhile { it != 0x00.toByte() }.toByteArray(),
            Charsets.UTF_8
        ).substringBefore(" ")
        // No name lookup or subnet check is done here. For example, a model string "ABC 12" yields
        // the name "Star ABC".
        return EthernetDevice(
            "${printerClass.capitalize()} $name",
            mac,
            "printer",
            printerClass,
            "lan",
            "TCP:$ip",
            EthernetFinder.ESCPOS_PORT
        )
    }


}
