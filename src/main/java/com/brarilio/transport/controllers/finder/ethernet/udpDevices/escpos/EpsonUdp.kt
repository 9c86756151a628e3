/*
 * Recognises Epson-style replies to a fixed UDP probe and decides, for each reply, whether the
 * printer is an Epson or a PT model. The MAC is read from bytes 54 to 59 and the name comes from a
 * lookup on the sender's IP. The resulting configuration then passes through the base checkDevice
 * and parsePrinter, where the class set on that reply takes the place of the default epson.
 */
package com.brarilio.transport.controllers.finder.ethernet.udpDevices.escpos

import com.brarilio.transport.controllers.finder.ethernet.FinderHelper

class EpsonUdp(localSubnet: String) : EscposUdp(localSubnet) {

    override val command = byteArrayOf(
        0x45, 0x50, 0x53, 0x4F, 0x4E, 0x50, 0x0, 0xFF.toByte(), 0x0, 0x0, 0x0, 0x0, 0x0, 0x0
    )
    override val sendPort: Int
        get() = 3289
    override val macStart: Int
        get() = 54
    override val macEnd: Int
        get() = 60
    override val printerClass: String
        get() = "epson"

    override fun parsePrinterConfiguration(ip: String, info: ByteArray): PrinterConfiguration? {
        val mac = helper.readMac(info.copyOfRange(macStart, macEnd)) ?: return null
        val subnetIp = ip.substringBeforeLast(".")

        // Blank names are treated as null here, so, unlike the base parsing, a missing name does
        // not reject the device.
        val name = FinderHelper.getPrintersName(ip).takeIf { !it.isNullOrBlank() }
        // Epson when the key byte holds the Epson value or the name looks like a TM- model; otherwise PT
        val isEpsonByKey = info[KEY_PT_OR_EPSON] == KEY_EPSON_VALUE || name?.contains(NAME_CHECK_VALUE) == true
        val isGoodSubnet = (name != null || localSubnet == subnetIp)
        return PrinterConfiguration(name ?: "", mac, ip, isGoodSubnet).apply {
            printerClass = if (isEpsonByKey) "epson" else "PT"
        }
    }
    
    companion object {
        private const val KEY_PT_OR_EPSON = 7
        private const val KEY_EPSON_VALUE: Byte = 0
        private const val NAME_CHECK_VALUE = "TM-"
    }

}
