package com.zalsavel.payments.android.readers.vendors.datecs.crone

import com.zalsavel.payments.android.payment.CardPaymentApp
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo

/**
 * What a reader answers to COMMAND_DEVICE_INFO; fields it left out are null.
 */
data class DatecsDeviceInfo(
    val serialNumber: String?,
    val capabilities: ReaderCapabilities?,
    val readerSoftwareInfo: ReaderSoftwareInfo?,
    val batteryState: ReaderBatteryState
)

/**
 * A payment application on the card; lower priority values come first.
 */
data class DatecsCardPaymentApp(override val id: Int, override val name: String, val priority: Int) : CardPaymentApp

/**
 * Which PIN attempt the reader is asking for.
 */
enum class PinAttemptInfo {
    None,
    FirstAttempt,
    Retry,
    LastAttempt
}
