/*
 * Shared base for the ESC/POS UDP finders. checkDevice turns each reply into a
 * PrinterConfiguration through parsePrinterConfiguration, which subclasses may override, and then
 * into a UdpFoundPrinter through parsePrinter. A null at the first step drops the reply.
 * Subclasses supply the MAC byte range and a default printerClass.
 */
package com.brarilio.transport.controllers.finder.ethernet.udpDevices.escpos

import com.brarilio.transport.controllers.finder.ethernet.EthernetDevice
import com.brarilio.transport.controllers.finder.ethernet.FinderHelper
import com.brarilio.transport.controllers.finder.ethernet.udpDevices.UdpDevice

abstract class EscposUdp(val localSubnet: String) : UdpDevice {
    abstract val macStart: Int
    abstract val macEnd: Int

    abstract val printerClass: String

    internal val helper = FinderHelper()
    /**
     * The display name is the capitalised class, with the configured name appended. For example,
     * epson and TM-T20 give "Epson TM-T20". Any class other than epson is given the escpos device
     * class.
     */
    private fun parsePrinter(info: PrinterConfiguration): EthernetDevice {
        val printerClass = info.printerClass ?: printerClass
        var name = printerClass.capitalize()
        if (info.isConfigured) name += " ${info.name}"
        return UdpFoundPrinter(name, info.mac, if(printerClass == "epson") "epson" else "escpos", info.ip, info.isConfigured)
    }


    /**
     * Needs both a name for the IP and a readable MAC in info[macStart until macEnd], which means
     * the reply must hold at least macEnd bytes. If either is null the device is skipped;
     * otherwise it is marked configured.
     */
    protected open fun parsePrinterConfiguration(ip: String, info: ByteArray): PrinterConfiguration? {
        val name = FinderHelper.getPrintersName(ip) ?: return null
        val mac = helper.readMac(info.copyOfRange(macStart, macEnd)) ?: return null
        return PrinterConfiguration(name, mac, ip, true)
    }

    override fun checkDevice(ip: String, info: ByteArray): EthernetDevice? {
        val parsedValues = parsePrinterConfiguration(ip, info)
        if (parsedValues != null) {
            return parsePrinter(parsedValues)
        } else {
            return null
        }
    }
    
    data class PrinterConfiguration(val name: String, val mac: String, val ip: String, val isConfigured: Boolean) {
        /**
         * Subclasses set this after construction when they choose the class per reply. When it is
         * null, parsePrinter falls back to the finder's own printerClass.
         */
        var printerClass: String? = null
    }
    

}
