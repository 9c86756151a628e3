/*
 * Base for printer configurators: parseDataModel turns the request JSON into a model, by default
 * from the device object alone, and configure applies it.
 */
package com.brarilio.transport.controllers.printerConfigurator

import android.app.Activity

import java.io.IOException

import org.json.simple.JSONObject

abstract class AbstractPrinterConfigurator {
    abstract val context: Activity

    interface IConfigModel

    open fun parseDataModel(data: JSONObject, device: JSONObject): IConfigModel {
        return BaseSetupConfigModel(device)
    }

    /**
     * Null means success; ConfigurationController treats a returned or a thrown exception the
     * same.
     */
    @Throws(IOException::class, InterruptedException::class)
    abstract fun configure(model: IConfigModel): Exception?

    companion object {
        const val TYPE = "type"
    }
}
