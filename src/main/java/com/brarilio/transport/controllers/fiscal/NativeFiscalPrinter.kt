/*
 * Describes a networked fiscal printer as an EthernetDevice with the fixed strings "fiscalPrinter"
 * and "nativeFiscalPrinter", and adds manufacturer and serial number.
 */
package com.brarilio.transport.controllers.fiscal

import com.brarilio.transport.controllers.finder.ethernet.EthernetDevice

open class NativeFiscalPrinter(
    name: String,
    id: String,
    connectionType: String,
    ip: String,
    port: Int,
    val manufacturer: String,
    val serialNumber: String
) : EthernetDevice(name, id, "fiscalPrinter", "nativeFiscalPrinter", connectionType, ip, port)
