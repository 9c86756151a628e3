/*
 * A scan event: a device found or lost, together with its scan result.
 */
package com.zalsavel.payments.android.bluetooth

enum class ScanEventType {
    DeviceFound,
    DeviceLost
}

data class ScanEvent(val type: ScanEventType, val item: ScanResult)
