/*
 * A Device reached over the network, adding an IP address and port to Device's fields.
 */
package com.brarilio.transport.controllers.finder.ethernet

import com.brarilio.transport.controllers.finder.Device

open class EthernetDevice(name: String, id: String, type: String, deviceClass: String,
                          connectionType: String, val ip: String, val port: Int) :
        Device(name, id, type, deviceClass, connectionType)
