/*
 * Watches the state of each registered Datecs reader. When a reader enters FetchingDescriptors, it
 * sends that reader either a command to run or a failure. register and forget keep a
 * tag-to-observer map under a lock, so a reader's observer can later be detached by its tag; other
 * reader models are ignored.
 */
package com.zalsavel.payments.android.payment.vendors.datecs

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.core.Translations
import java.util.UUID

/** Commands that fetch the descriptors a Datecs reader sends along with card data. */
sealed class DatecsDescriptorsFetcherCommands : ReaderCommand {
    override fun toString(): String = "DatecsDescriptorsFetcherCommands.${javaClass.simpleName}"

    class RunCommand(val transactionId: UUID, val command: ParametrisedCommand.Builder) : DatecsDescriptorsFetcherCommands()

    class Failed(val transactionId: UUID, val reason: TransactionFailureReason) : DatecsDescriptorsFetcherCommands()
}

/**
 * When a Datecs reader starts fetching descriptors, runs the configuration's DESCRIPTORS_RESPONSE
 * command on it; without that command the payment fails with CantFetchDescriptors.
 */
internal class DatecsDescriptorsFetcher(
    private val translations: Translations,
    private val eventsLoop: EventsLoop
) : ReaderStateManager {
    /**
     * Maps each tag to its reader and observer; the reader is kept so that forget can detach the
     * observer from the right state.
     */
    private val observers = mutableMapOf<String, Pair<Reader, StateObserver<ReaderState>>>()

    override fun register(tag: String, model: ReaderModel, reader: Reader) {
        // Other models are never stored, so calling forget on their tags does nothing.
        if (model != ReaderModel.DatecsV1 && model != ReaderModel.DatecsV2 && model != ReaderModel.DatecsTouchV1) return
        val observer = StateObserver<ReaderState> { state ->
            if (state is TransactionReaderStates.FetchingDescriptors) onFetchingDescriptors(reader, state)
        }
        synchronized(this) {
            // A tag may be registered only once; it must be forgotten before it can be registered
            // again.
            if (tag in observers) throw AssertionError("Reader with tag '$tag' already registered")
            observers[tag] = reader to observer
        }
        // Added outside the lock; the observer's callbacks run on eventsLoop.
        reader.state.addObserver(observer, eventsLoop)
    }

    override fun forget(tag: String) {
        // The map entry is removed under the lock and the observer is detached outside it; an
        // unknown tag is a no-op.
        synchronized(this) { observers.remove(tag) }?.let { (reader, observer) -> reader.state.removeObserver(observer) }
    }

    private fun onFetchingDescriptors(reader: Reader, state: TransactionReaderStates.FetchingDescriptors) {
        // Only the first command of the named entry is used. A missing entry and an empty command
        // list both lead to the Failed command.
        val command = state.configuration.namedCommands[DESCRIPTORS_RESPONSE]?.commands?.firstOrNull()
        reader.command(
            if (command == null) {
                DatecsDescriptorsFetcherCommands.Failed(state.transaction.id, TransactionFailureReason.CantFetchDescriptors(translations))
            } else {
                DatecsDescriptorsFetcherCommands.RunCommand(state.transaction.id, command.builder())
            }
        )
    }

    private companion object {
        const val DESCRIPTORS_RESPONSE = "DESCRIPTORS_RESPONSE"
    }
}
