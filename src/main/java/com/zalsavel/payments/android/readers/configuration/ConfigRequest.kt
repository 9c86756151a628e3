/*
 * Builds the backend request for one configuration step. Each setter writes one named field
 * through the inherited set and returns what set returns, so calls can be chained. The constructor
 * is private, so instances come only from create.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.core.LocationData
import com.zalsavel.payments.android.payment.network.BackendRequest
import com.zalsavel.payments.android.payment.network.toHexArray

/**
 * One step of the reader configuration conversation (datecs/config).
 */
class ConfigRequest private constructor(appInfo: AppInfo, platformInfo: PlatformInfo, location: LocationData?) :
    BackendRequest<ConfigRequest>(appInfo, platformInfo, location) {

    fun serial(serial: String) = set("serial", serial)
    fun identifier(identifier: String) = set("identifier", identifier)
    fun protocolState(state: String) = set("protocolState", state)
    /**
     * The response byte arrays are sent as hex through toHexArray.
     */
    fun responses(responses: List<ByteArray>) = set("responses", responses.toHexArray())
    fun currency(currency: String) = set("currency", currency)
    fun context(context: String) = set("context", context)

    /**
     * Builds the request again on every call and shows only its protocolState field.
     */
    override fun toString(): String = "ConfigRequest(${build().optString("protocolState")})"

    companion object {
        fun create(appInfo: AppInfo, platformInfo: PlatformInfo, locationInfo: LocationData?) =
            ConfigRequest(appInfo, platformInfo, locationInfo)
    }
}
