/*
 * Printer families that the single UDP search can select by name.
 */
package com.brarilio.transport.controllers.finder.ethernet.udpDevices

enum class SupportedUdpDevice {
    Sam4s,
    Epson,
    Star,
    Bixolon
}
