package com.brarilio.transport.controllers.finder.ethernet.udpDevices.escpos

import com.brarilio.transport.controllers.finder.ethernet.EthernetDevice

/**
 * An EthernetDevice of kind printer on lan at port 9100 that also records whether the printer was
 * found configured.
 */
class UdpFoundPrinter(name: String, id: String, deviceClass: String, ip: String, val configured: Boolean) : EthernetDevice(name, id, "printer", deviceClass, "lan", ip, 9100)
