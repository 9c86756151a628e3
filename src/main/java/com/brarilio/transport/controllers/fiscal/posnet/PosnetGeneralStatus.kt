package com.brarilio.transport.controllers.fiscal.posnet

/**
 * The fields of the general status reply; "nu" holds the device's serial number.
 */
class PosnetGeneralStatus(fields: Map<String, String>) {
    val serial: String = fields["nu"] ?: ""
}
