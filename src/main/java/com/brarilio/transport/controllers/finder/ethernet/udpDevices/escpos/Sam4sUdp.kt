/*
 * Finds Sam4s printers by sending a fixed probe on port 2918 and listening on that same port, with
 * a timeout of 5000. Replies are parsed here: the MAC comes from bytes 15 to 20, and a name is
 * looked up for the IPv4 address embedded in the reply. A TCP port, also read from the reply,
 * helps decide whether the printer counts as configured before the base class builds the device.
 */
package com.brarilio.transport.controllers.finder.ethernet.udpDevices.escpos

import com.brarilio.transport.controllers.finder.ethernet.EthernetFinder
import com.brarilio.transport.controllers.finder.ethernet.FinderHelper
import java.nio.ByteBuffer

class Sam4sUdp(localSubnet: String) : EscposUdp(localSubnet) {

    override val command = byteArrayOf(
        0xAA.toByte(), 0xAA.toByte(), 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x55, 0x55
    )

    override val sendPort: Int
        get() = 2918
    
    override val receivePort: Int?
        get() = sendPort
        
    override val macStart: Int
        get() = 15
        
    override val macEnd: Int
        get() = 21

    override val printerClass: String
        get() = "sam4s"

    override fun parsePrinterConfiguration(ip: String, info: ByteArray): PrinterConfiguration? {
        // Bytes 3 to 6 are joined with dots. Masking with 0xff keeps bytes above 127 positive, so
        // byte -64 becomes 192.
        val responseIp = info.copyOfRange(3, 7).joinToString(".") { it.toInt().and(0xff).toString() }
        val mac = helper.readMac(info.copyOfRange(macStart, macEnd)) ?: return null

        val printersName = FinderHelper.getPrintersName(responseIp) ?: ""
        // Bytes 22 and 23 are read in ByteBuffer's default big-endian order. For example, 0x23
        // 0x8C gives 9100.
        val tcpPort = ByteBuffer.wrap(info.copyOfRange(22, 24)).short
        val subnet = ip.substringBeforeLast(".")
        // Configured if a name was found, or if the reported port equals ESCPOS_PORT and the
        // sender is on the local subnet.
        val isConfigured = printersName.length > 0 || (tcpPort == EthernetFinder.ESCPOS_PORT.toShort() && localSubnet == subnet)
        return PrinterConfiguration(printersName, mac, ip, isConfigured)
    }

    override val timeout: Int
        get() = 5000
}
