/*
 * Models a paired reader as one of three cases, Disconnected, Sleeping or Connected, each carrying
 * its tag and info. Only Connected carries battery, software update and transaction details. The
 * update state is a separate hierarchy: Unknown and UpToDate are singletons, while InProgress,
 * Failed and Rebooting each record the time they were entered.
 */
package com.zalsavel.payments.android.readers

import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderBatteryState

/**
 * A paired reader as the app shows it.
 */
sealed class CardReaderState(val tag: String, val info: CardReaderInfo) {
    /**
     * disabled: the reader was forgotten or is invalid, and no reconnect follows.
     */
    class Disconnected(tag: String, info: CardReaderInfo, val disabled: Boolean = false) : CardReaderState(tag, info) {
        /**
         * The text shows the tag and the disabled flag but not the info.
         */
        override fun toString() = "Disconnected($tag, disabled=$disabled)"
    }

    class Sleeping(tag: String, info: CardReaderInfo) : CardReaderState(tag, info) {
        override fun toString() = "Sleeping($tag)"
    }

    /**
     * isInTransaction is false unless the caller sets it.
     */
    class Connected(
        tag: String,
        info: CardReaderInfo,
        val batteryState: ReaderBatteryState,
        val updateState: ReaderSoftwareUpdateState,
        val isInTransaction: Boolean = false
    ) : CardReaderState(tag, info) {
        /**
         * Leaves out the battery state, so two states that differ only in battery print the same.
         */
        override fun toString() = "Connected($tag, $updateState, inTransaction=$isInTransaction)"
    }
}

/**
 * The software update of a connected reader; timestamps are PlatformClock.timeSinceBoot.
 */
sealed class ReaderSoftwareUpdateState {
    /**
     * Being an object, it is one shared instance and can be compared by identity.
     */
    object Unknown : ReaderSoftwareUpdateState() {
        override fun toString() = "Unknown"
    }

    object UpToDate : ReaderSoftwareUpdateState() {
        override fun toString() = "UpToDate"
    }

    /**
     * The text shows the progress but not the timestamp.
     */
    class InProgress(val progress: Double, val timestamp: Long) : ReaderSoftwareUpdateState() {
        override fun toString() = "InProgress($progress)"
    }

    class Failed(val error: com.zalsavel.payments.android.readers.core.update.UpdateReaderError, val timestamp: Long) :
        ReaderSoftwareUpdateState() {
        override fun toString() = "Failed($error)"
    }

    /**
     * Carries only the time it was entered.
     */
    class Rebooting(val timestamp: Long) : ReaderSoftwareUpdateState() {
        override fun toString() = "Rebooting"
    }
}
