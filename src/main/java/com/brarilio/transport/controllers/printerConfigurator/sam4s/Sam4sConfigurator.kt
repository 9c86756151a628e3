/*
 * Chooses and runs one of two Sam4s printer setups from JSON. parseDataModel reads the request's
 * "type": "increaseBufferSize" gives a model holding only the device's "ip", and any other value
 * gives the base model built from the device. configure then picks the setup by the model's class,
 * sending base models to the UDP address setup and the IP model to the HTTP buffer setup.
 */
package com.brarilio.transport.controllers.printerConfigurator.sam4s

import android.app.Activity
import com.brarilio.transport.controllers.printerConfigurator.AbstractPrinterConfigurator
import com.brarilio.transport.controllers.printerConfigurator.BaseSetupConfigModel
import org.json.simple.JSONObject

class Sam4sConfigurator(override val context: Activity): AbstractPrinterConfigurator() {

    companion object {
        private const val TYPE_INCREASE_BUFFER = "increaseBufferSize"
    }

    override fun parseDataModel(data: JSONObject, device: JSONObject): IConfigModel = when(data["type"].toString()) {
        TYPE_INCREASE_BUFFER -> Sam4sDetailedSetupModel(device)
        else -> BaseSetupConfigModel(device)
    }

    override fun configure(model: IConfigModel): Exception? = when(model) {
        is BaseSetupConfigModel -> Sam4sConfiguratorBaseSetup(context).configure(model.macAddress, model.previousIp)
        is Sam4sDetailedSetupModel -> Sam4sConfiguratorDetailedSetup().configure(model.ip)
        else -> Exception("Unsupported configuration type")
    }

    private class Sam4sDetailedSetupModel private constructor(val ip: String): IConfigModel {
        /**
         * The cast throws if the device has no "ip" entry or it is not a String.
         */
        constructor(device: JSONObject): this(device["ip"] as String)
    }
}
