package com.zalsavel.payments.android.readers.core

/**
 * A command to a reader; each reader implementation knows the ones it takes.
 */
interface ReaderCommand {
    object WakeUp : ReaderCommand {
        override fun toString() = "WakeUp"
    }
}
