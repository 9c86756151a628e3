/*
 * Finds Bixolon printers by sending FIND to port 48781 and listening on 48780. Replies that do not
 * start with IMIN are dropped, and the rest go through the shared ESC/POS parsing.
 */
package com.brarilio.transport.controllers.finder.ethernet.udpDevices.escpos

import com.brarilio.transport.controllers.finder.ethernet.EthernetDevice

class BixolonUdp(localSubnet: String) : EscposUdp(localSubnet) {
    private val response = "IMIN".toByteArray()

    override fun checkDevice(ip: String, info: ByteArray): EthernetDevice? {
        if (info.take(response.size).toByteArray().contentEquals(response)) {
            return super.checkDevice(ip, info)
        }
        return null
    }

    override val command = "FIND".toByteArray()
    override val sendPort: Int
        get() = 48781
    override val receivePort: Int 
        get() = 48780
    override val macStart: Int
        get() = response.size
    override val macEnd: Int
        get() = macStart + 6
    override val printerClass: String
        get() = "bixolon"
}
