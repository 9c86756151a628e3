/*
 * Turns the SDK's scanner options into platform LE scan settings and a scan filter.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.os.ParcelUuid
import com.zalsavel.android.commons.util.AndroidVersion
import com.zalsavel.android.commons.util.PlatformInfo
import com.zalsavel.payments.android.bluetooth.ScannerSettings

/**
 * Low-latency scanning that reports every advertisement; from Marshmallow on, also with
 * aggressive matching so that weak advertisers are found.
 */
internal fun createScanSettings(info: PlatformInfo): ScanSettings =
    ScanSettings.Builder()
        .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY)
        .apply {
            // The callback-type and match-mode setters exist only from API 23, so older platforms
            // keep the defaults.
            if (info.isVersionAtLeast(AndroidVersion.Marshmallow)) {
                setCallbackType(ScanSettings.CALLBACK_TYPE_ALL_MATCHES)
                setMatchMode(ScanSettings.MATCH_MODE_AGGRESSIVE)
            }
        }
        .build()

internal fun ScannerSettings.toScanFilter(): ScanFilter =
    ScanFilter.Builder()
        .apply {
            // The platform filter rejects lowercase addresses, so the given address is uppercased
            // first.
            address?.let { setDeviceAddress(it.uppercase()) }
            // A null field adds no condition, so settings with neither field build a filter that
            // matches every device.
            service?.let { setServiceUuid(ParcelUuid(it)) }
        }
        .build()
