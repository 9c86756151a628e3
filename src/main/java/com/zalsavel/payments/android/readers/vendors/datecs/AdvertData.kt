package com.zalsavel.payments.android.readers.vendors.datecs

import android.util.SparseArray
import com.zalsavel.payments.android.readers.core.ReaderColor

enum class ReaderPowerState {
    PowerOff,
    PowerOn
}

/**
 * What a BLE reader tells in its advertisement's manufacturer data, under [MANUFACTURER_ID]:
 * [power state: 0 off, 1 on][colour code as ReaderColor serializes it].
 */
class AdvertData private constructor(val powerState: ReaderPowerState, val color: ReaderColor) {
    companion object {
        const val MANUFACTURER_ID = 0x0A5D

        /**
         * Null when the advertisement carries no data of the readers' maker.
         */
        fun wrap(manufacturerData: SparseArray<ByteArray>): AdvertData? {
            val data = manufacturerData.get(MANUFACTURER_ID) ?: return null
            if (data.isEmpty()) return null
            val power = if (data[0].toInt() == 1) ReaderPowerState.PowerOn else ReaderPowerState.PowerOff
            val color = if (data.size > 1) ReaderColor.deserialize(data[1].toInt()) else ReaderColor.Unknown
            return AdvertData(power, color)
        }
    }
}
