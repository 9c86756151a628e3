package com.zalsavel.payments.android.readers.core

import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus

/**
 * What a connected reader last reported beside its info.
 */
data class CardReaderStats(
    val batteryState: ReaderBatteryState,
    val cardPresenceState: CardPresenceState,
    val updateStatus: ReaderUpdateStatus
)
