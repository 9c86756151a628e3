/*
 * Holds a discovered device's name, id, type, class and connection kind, and serializes its
 * runtime subclass into a Gson JSON object.
 */
package com.brarilio.transport.controllers.finder

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser

open class Device(var name: String, var id: String, val type: String, var deviceClass: String, val connectionType: String) {

    fun toJSON(): JsonObject{
        return JsonParser().parse(Gson().toJson(this, this.javaClass)).asJsonObject
    }
}
