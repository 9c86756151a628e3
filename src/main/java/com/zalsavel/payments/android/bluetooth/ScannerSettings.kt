package com.zalsavel.payments.android.bluetooth

import java.util.UUID

enum class ScannerType {
    Classic,
    LowEnergy
}

/**
 * Which scanner to use and which results it passes: an address and a service, when given, must
 * both match.
 */
class ScannerSettings private constructor(
    val type: ScannerType,
    val address: String?,
    val service: UUID?
) {
    fun match(result: ScanResult): Boolean =
        (address == null || address.equals(result.address, ignoreCase = true)) &&
            (service == null || result.services.contains(service))

    override fun toString() = "ScannerSettings($type, $address, $service)"

    class Builder(private val type: ScannerType) {
        private var address: String? = null
        private var service: UUID? = null

        fun address(address: String) = apply { this.address = address }

        fun service(service: UUID) = apply { this.service = service }

        fun build() = ScannerSettings(type, address, service)
    }
}
