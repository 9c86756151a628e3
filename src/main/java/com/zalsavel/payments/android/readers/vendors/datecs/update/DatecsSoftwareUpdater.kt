package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.network.NetworkClient
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError

/**
 * The reader side of a Datecs software update: the commands DatecsSoftwareUpdaterImpl sends to
 * the reader and the update status the reader reports in its stats.
 */
object DatecsSoftwareUpdater {

    /**
     * session: the update session; context: the backend's conversation context; finalizeCommand:
     * what makes the reader apply the update and reboot.
     */
    class UpdateContext(
        val session: Long,
        val context: String,
        val finalizeCommand: ParametrisedCommand,
        val networkClient: NetworkClient
    )

    sealed class Status : ReaderUpdateStatus {
        /**
         * The reader's answers to the update block, to be sent to the backend for the update; the
         * update has started, at 0 percent.
         */
        class Preparing(val context: UpdateContext, val responses: List<ByteArray>) : Status(), ReaderUpdateStatus.InProgress {
            override val progress: Double get() = 0.0

            override fun toString() = "Preparing"
        }

        class InProgress(
            val commands: List<ParametrisedCommand>,
            val results: List<ByteArray>,
            val context: UpdateContext
        ) : Status(), ReaderUpdateStatus.InProgress {
            override val progress: Double
                get() = if (commands.isEmpty()) 100.0 else results.size * 100.0 / commands.size

            override fun toString() = "InProgress(${results.size}/${commands.size})"
        }
    }

    sealed class Command : ReaderCommand {
        /**
         * Starts the update again from its beginning.
         */
        object Restart : Command() {
            override fun toString() = "Restart"
        }

        class SetInProgress(val commands: List<ParametrisedCommand>, val context: UpdateContext) : Command() {
            override fun toString() = "SetInProgress(${commands.size})"
        }

        object SetBatch : Command() {
            override fun toString() = "SetBatch"
        }

        class RunCommand(val command: ParametrisedCommand.Builder) : Command() {
            override fun toString() = "RunCommand"
        }

        class SetRebooting(val command: ParametrisedCommand.Builder) : Command() {
            override fun toString() = "SetRebooting"
        }

        object RebootTimeout : Command() {
            override fun toString() = "RebootTimeout"
        }

        /**
         * Reconnects to the reader once it is back from the reboot.
         */
        object Reconnect : Command() {
            override fun toString() = "Reconnect"
        }

        class SetFailed(val error: UpdateReaderError) : Command() {
            override fun toString() = "SetFailed($error)"
        }
    }
}
