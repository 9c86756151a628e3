/*
 * Watches each registered reader and acts whenever its state is UpdateFetchingDescriptors. While
 * the state has fewer results than commands, it asks the reader to run the next command. Each new
 * result is expected to bring another state notification. Once every command has a result, it
 * builds an UpdateContext and sends SetPreparing. If the configuration has no RESET_DEVICE
 * command, it sends SetFailed with EmptyCommands instead. The observers run on the given events
 * loop, and register and forget must be paired per tag.
 */
package com.zalsavel.payments.android.readers.vendors.datecs.update

import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import com.zalsavel.payments.android.readers.vendors.datecs.DatecsReader

/**
 * Runs the configuration's SOFTWARE_UPDATE block on a reader whose update is due, then hands the
 * answers on as the update's start, with the RESET_DEVICE block as the command that applies it.
 */
interface DatecsUpdateDescriptorsFetcher : ReaderStateManager {
    /**
     * Commands this manager sends to the reader while the descriptors are being fetched.
     */
    sealed class Command : ReaderCommand {
        class RunCommand(val command: ParametrisedCommand.Builder) : Command() {
            override fun toString() = "RunCommand"
        }

        class SetPreparing(val context: DatecsSoftwareUpdater.UpdateContext) : Command() {
            override fun toString() = "SetPreparing"
        }
    }

    companion object {
        /**
         * Keys into the configuration's namedCommands.
         */
        const val SOFTWARE_UPDATE = "SOFTWARE_UPDATE"
        const val RESET_DEVICE = "RESET_DEVICE"
    }
}

class DatecsUpdateDescriptorsFetcherImpl internal constructor(
    private val network: Network,
    @Suppress("unused") private val translations: Translations,
    private val eventsLoop: EventsLoop
) : DatecsUpdateDescriptorsFetcher {
    /**
     * Tag to reader and observer, guarded by synchronized(this); forget needs the pair to detach
     * the same observer instance.
     */
    private val observers = mutableMapOf<String, Pair<Reader, StateObserver<ReaderState>>>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        val observer = StateObserver<ReaderState> { state ->
            if (state is DatecsReader.State.UpdateFetchingDescriptors) onFetching(reader, state)
        }
        synchronized(this) {
            // A duplicate tag fails loudly instead of replacing the existing observer, which would
            // otherwise stay attached.
            if (tag in observers) throw AssertionError("Reader with tag '$tag' already registered")
            observers[tag] = reader to observer
        }
        // Attached outside the lock, after the map entry exists.
        reader.state.addObserver(observer, eventsLoop)
    }

    override fun forget(tag: String) {
        // Removes the entry under the lock and detaches the observer outside it; an unknown tag
        // does nothing.
        synchronized(this) { observers.remove(tag) }?.let { (reader, observer) -> reader.state.removeObserver(observer) }
    }

    private fun onFetching(reader: Reader, state: DatecsReader.State.UpdateFetchingDescriptors) {
        // results.size is the index of the next command to run. For example, with 3 commands and 1
        // result, commands[1] is run, and the method returns until the next state arrives.
        if (state.results.size < state.commands.size) {
            reader.command(DatecsUpdateDescriptorsFetcher.Command.RunCommand(state.commands[state.results.size].builder()))
            return
        }
        // The block may be absent; the context then falls back to an empty string.
        val block = state.configuration.namedCommands[DatecsUpdateDescriptorsFetcher.SOFTWARE_UPDATE]
        // Only the first command of RESET_DEVICE becomes the finalize command.
        val finalize = state.configuration.namedCommands[DatecsUpdateDescriptorsFetcher.RESET_DEVICE]?.commands?.firstOrNull()
        if (finalize == null) {
            reader.command(DatecsSoftwareUpdater.Command.SetFailed(UpdateReaderError.EmptyCommands))
            return
        }
        // The session id is the current wall-clock time.
        reader.command(
            DatecsUpdateDescriptorsFetcher.Command.SetPreparing(
                DatecsSoftwareUpdater.UpdateContext(
                    session = Platform.clock.currentWallTime,
                    context = block?.context ?: "",
                    finalizeCommand = finalize,
                    networkClient = network.planet()
                )
            )
        )
    }
}
