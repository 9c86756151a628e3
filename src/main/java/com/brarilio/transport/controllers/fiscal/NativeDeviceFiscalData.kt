/*
 * Holds the three ffd version strings reported for a fiscal device.
 */
package com.brarilio.transport.controllers.fiscal

data class NativeDeviceFiscalData(
        val ffdVersion: String,
        val ffdDeviceVersion: String,
        val ffdFnVersion: String
)
