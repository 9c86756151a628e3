package com.zalsavel.payments.android.readers.core

import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration

/**
 * A reader's state as the reader implementations report it. The states with a connected reader
 * carry its info and stats; vendor readers and transactions add their own sub-states.
 */
interface ReaderState {
    interface Initial : ReaderState
    interface Disconnected : ReaderState
    interface Connecting : ReaderState
    interface Disconnecting : ReaderState
    interface Sleeping : ReaderState
    interface FallingInSleep : ReaderState

    /**
     * The reader can't be used, e.g. it is no longer paired.
     */
    interface Invalid : ReaderState

    /**
     * Connected, but the reader's info is not known yet.
     */
    interface Unknown : ReaderState

    interface Connected : ReaderState {
        val info: CardReaderInfo
        val stats: CardReaderStats
    }

    interface NotConfigured : Connected
    interface Configuring : Connected
    interface Configured : Connected
    interface Ready : Connected
    interface WaitingForAmount : Connected
    /**
     * A connected reader that holds its configuration.
     */
    interface WithConfiguration : Connected {
        val configuration: ReaderConfiguration
    }

    interface Updating : WithConfiguration
    interface InTransaction : WithConfiguration
}
