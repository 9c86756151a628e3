/*
 * Holds parsed advertisement fields: optional names, service UUIDs, and manufacturer data byte
 * arrays keyed by int.
 */
package com.zalsavel.payments.android.bluetooth.ble

import android.util.SparseArray
import java.util.UUID

data class AdvertData(
    val shortName: String?,
    val completeName: String?,
    val services: List<UUID>,
    val manufacturerData: SparseArray<ByteArray>
)
