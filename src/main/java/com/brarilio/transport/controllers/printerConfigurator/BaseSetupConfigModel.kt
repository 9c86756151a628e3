/*
 * Holds a device's macAddress and previousIp, taken from the "id" and "ip" entries of the device
 * JSON.
 */
package com.brarilio.transport.controllers.printerConfigurator

import org.json.simple.JSONObject

class BaseSetupConfigModel private constructor(
    val macAddress: String,
    val previousIp: String
) : AbstractPrinterConfigurator.IConfigModel {
    /**
     * A missing or non-string "id" or "ip" makes the cast throw.
     */
    constructor(device: JSONObject) : this(
        macAddress = device["id"] as String,
        previousIp = device["ip"] as String
    )
}
