/*
 * Extends NativeFiscalPrinter with the organization's vatin and name and an optional
 * NativeDeviceFiscalData, which is null when not supplied.
 */
package com.brarilio.transport.controllers.fiscal

class NativeFiscalRegisteredPrinter(
        name: String,
        id: String,
        connectionType: String,
        ip: String,
        port: Int,
        manufacturer: String,
        serialNumber: String,
        val organizationVatin: String,
        val organizationName: String,
        val fiscalData: NativeDeviceFiscalData?
) : NativeFiscalPrinter(name, id, connectionType, ip, port, manufacturer, serialNumber)
