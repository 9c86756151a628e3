/*
 * Describes reader software updates: the progress an update reports, the errors that can stop it,
 * and the Updating reader states, which carry the reader's configuration through
 * ReaderState.WithConfiguration.
 */
package com.zalsavel.payments.android.readers.core.update

import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.ReaderState

/**
 * Where a reader's software update stands; vendors add their own steps.
 */
interface ReaderUpdateStatus {
    object Unknown : ReaderUpdateStatus {
        override fun toString() = "Unknown"
    }

    object UpToDate : ReaderUpdateStatus {
        override fun toString() = "UpToDate"
    }

    interface InProgress : ReaderUpdateStatus {
        /**
         * In percent, 0 to 100.
         */
        val progress: Double
    }
}

/**
 * The reasons an update stops, carried by the Failed state.
 */
enum class UpdateReaderError {
    EmptyDescriptor,
    EmptyResponse,
    BackendError,
    EmptyContext,
    EmptyPayload,
    EmptyCommands,
    UnsupportedConversation,
    NetworkError,
    AuthRequired
}

/**
 * The reader states of a software update.
 */
interface UpdateReaderStates : ReaderState.Updating {
    interface Started : UpdateReaderStates

    /**
     * A failed update stays a reader state, with its reason kept as an UpdateReaderError.
     */
    interface Failed : UpdateReaderStates {
        val error: UpdateReaderError
    }

    interface Rebooting : UpdateReaderStates
}
