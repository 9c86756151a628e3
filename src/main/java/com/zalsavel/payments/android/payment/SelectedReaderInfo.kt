/*
 * Describes the reader a payment runs on. The tag and battery state are stored, while model, name,
 * color, serial, capabilities and software are read from the reader info on each access.
 * batteryStatus reduces the battery state to what the payment screens show.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.ReaderCapabilities
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderSoftwareInfo

/** The reader a payment runs on: its tag, its info and its battery. */
class SelectedReaderInfo(val tag: String, val info: CardReaderInfo, val batteryState: ReaderBatteryState) {

    /**
     * Keeps only the battery state of the stats.
     */
    constructor(tag: String, info: CardReaderInfo, stats: CardReaderStats) : this(tag, info, stats.batteryState)

    val model: ReaderModel get() = info.model
    val name: String get() = info.name
    val color: ReaderColor get() = info.color
    val serial: String get() = info.serial
    val capabilities: ReaderCapabilities get() = info.capabilities
    val software: ReaderSoftwareInfo get() = info.software

    /** Below this level (in percent) and not charging, the battery counts as low. */
    val batteryStatus: BatteryStatus
        get() = when (val state = batteryState) {
            is ReaderBatteryState.Charging -> BatteryStatus.Charging
            is ReaderBatteryState.NotCharging -> if (state.level < LOW_BATTERY_LEVEL) BatteryStatus.LowLevel else BatteryStatus.Normal
            else -> BatteryStatus.Unknown
        }

    /**
     * Prints the tag only.
     */
    override fun toString(): String = "SelectedReaderInfo($tag)"

    private companion object {
        /**
         * Example: not charging at 9 gives LowLevel and at 10 gives Normal; charging gives
         * Charging at any level, and any other battery state gives Unknown.
         */
        const val LOW_BATTERY_LEVEL = 10
    }
}
