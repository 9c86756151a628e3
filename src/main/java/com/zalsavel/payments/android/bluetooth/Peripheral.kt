package com.zalsavel.payments.android.bluetooth

import java.io.IOException

interface Peripheral {
    val address: String

    /**
     * May block while the peripheral is connected or its services are discovered.
     */
    @get:Throws(IOException::class)
    val services: List<Service>
}
