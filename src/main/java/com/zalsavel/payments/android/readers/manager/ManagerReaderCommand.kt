package com.zalsavel.payments.android.readers.manager

import com.zalsavel.payments.android.readers.core.ReaderCommand

/**
 * What the readers manager and a reader's observer ask of a reader. The Set…State commands carry
 * the text the reader displays in that state.
 */
sealed class ManagerReaderCommand : ReaderCommand {
    object Connect : ManagerReaderCommand() {
        override fun toString() = "Connect"
    }

    object Disconnect : ManagerReaderCommand() {
        override fun toString() = "Disconnect"
    }

    object GetInfo : ManagerReaderCommand() {
        override fun toString() = "GetInfo"
    }

    class SetReadyState(val message: String) : ManagerReaderCommand() {
        override fun toString() = "SetReadyState"
    }

    class SetUpdating(val message: String) : ManagerReaderCommand() {
        override fun toString() = "SetUpdating"
    }

    class SetWaitingAmount(val message: String) : ManagerReaderCommand() {
        override fun toString() = "SetWaitingAmount"
    }

    object StopTransaction : ManagerReaderCommand() {
        override fun toString() = "StopTransaction"
    }
}
