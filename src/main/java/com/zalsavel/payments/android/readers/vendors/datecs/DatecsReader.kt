package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.storage.ChannelEncryption

/**
 * A Datecs card reader: the reader states of its own steps (channel authorization, wake-up,
 * software update) beside the common ones.
 */
interface DatecsReader : Reader {
    interface State {
        /**
         * The data link is up and waits for the channel key (BLE readers).
         */
        interface Authorizing : ReaderState.Connecting

        /**
         * The reader sleeps and is to be woken; challenge is what it gave to wake it with.
         */
        interface WakingUp : ReaderState.Sleeping {
            val challenge: ByteArray?
        }

        /**
         * The update block of the configuration is run on the reader to describe it to the
         * update service.
         */
        interface UpdateFetchingDescriptors : ReaderState.Updating {
            val commands: List<ParametrisedCommand>
            val results: List<ByteArray>
        }

        interface UpdateStarted : UpdateReaderStates.Started
        interface UpdateBatch : UpdateReaderStates.Started
        interface UpdateRebooting : UpdateReaderStates.Rebooting

        /**
         * The reader has rebooted into the new software and is to be reconnected.
         */
        interface UpdateApplying : UpdateReaderStates.Rebooting
    }
}

/**
 * Commands of the Datecs readers' own steps.
 */
sealed class DatecsReaderCommand : ReaderCommand {
    /**
     * key: our public key.
     */
    class StartPairing(val key: ByteArray) : DatecsReaderCommand() {
        override fun toString() = "StartPairing"
    }

    /**
     * kcv: the check value of the key the reader should hold.
     */
    class VerifyKey(val kcv: ByteArray) : DatecsReaderCommand() {
        override fun toString() = "VerifyKey"
    }

    object DisplayCheckValue : DatecsReaderCommand() {
        override fun toString() = "DisplayCheckValue"
    }

    class ShareConfirm(val confirm: ByteArray) : DatecsReaderCommand() {
        override fun toString() = "ShareConfirm"
    }

    class ShareNonce(val nonce: ByteArray) : DatecsReaderCommand() {
        override fun toString() = "ShareNonce"
    }

    class FinalizeBonding(val kcv: ByteArray, val isConfirmed: Boolean) : DatecsReaderCommand() {
        override fun toString() = "FinalizeBonding($isConfirmed)"
    }

    object EnableBarcodeScanner : DatecsReaderCommand() {
        override fun toString() = "EnableBarcodeScanner"
    }

    /**
     * The channel key of an Authorizing reader; null when none is stored, which makes the reader
     * invalid.
     */
    class Authorize(val encryption: ChannelEncryption?) : DatecsReaderCommand() {
        override fun toString() = "Authorize(${encryption != null})"
    }

    /**
     * The wake-up sequence for a WakingUp reader.
     */
    class KnockUp(val data: ByteArray) : DatecsReaderCommand() {
        override fun toString() = "KnockUp"
    }

    /**
     * Confirms that a FallingInSleep reader is asleep.
     */
    object FellAsleep : DatecsReaderCommand() {
        override fun toString() = "FellAsleep"
    }
}
