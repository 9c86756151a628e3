package com.zalsavel.payments.android.readers.core

/**
 * The reader's software: its version as a number (for comparisons) and as text, the firmware
 * version and, when it has one, the Bluetooth module's version.
 */
data class ReaderSoftwareInfo(
    val softwareVersionCode: Long,
    val softwareVersionName: String,
    val firmwareVersion: String,
    val bluetoothVersion: String?
)
