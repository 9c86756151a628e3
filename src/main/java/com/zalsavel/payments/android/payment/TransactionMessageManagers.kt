package com.zalsavel.payments.android.payment

import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations

/** Asks the card holder, on the reader's display, to take the card out once it may be removed. */
internal class RemoveCardMessageManager(private val translations: Translations, eventsLoop: EventsLoop) : ReaderObserversManager(eventsLoop) {
    override fun observer(tag: String, model: ReaderModel, reader: Reader) = StateObserver<ReaderState> { state ->
        if (state is TransactionReaderStates.RemoveCard) {
            val message = translations.translate(Translations.LocaleSource.Account, R.string.reader_display_remove_card)
            reader.command(RemoveCardCommand.ShowRemoveCardMessage(state.transaction.id, message))
        }
    }
}

/** Thanks the card holder on the reader's display when the payment is being completed. */
internal class ThankYouMessageManager(private val translations: Translations, eventsLoop: EventsLoop) : ReaderObserversManager(eventsLoop) {
    override fun observer(tag: String, model: ReaderModel, reader: Reader) = StateObserver<ReaderState> { state ->
        if (state is TransactionReaderStates.Completing) {
            val message = translations.translate(Translations.LocaleSource.Account, R.string.reader_display_thank_you)
            reader.command(ThankYouMessageCommand.ShowThankYouMessage(state.transaction.id, message))
        }
    }
}

/** Logs every payment step a reader goes through, tagged with the reader and payment ids. */
internal class ReaderTransactionTracesManager(eventsLoop: EventsLoop) : ReaderObserversManager(eventsLoop) {
    override fun observer(tag: String, model: ReaderModel, reader: Reader) = StateObserver<ReaderState> { state ->
        if (state is TransactionReaderStates) {
            Log.transaction[state.transaction.id.toString()].d("Reader $tag: $state")
        }
    }
}

/** Logs how long each payment took on a reader, from its first payment state to its end. */
internal class ReaderTransactionMonitor(eventsLoop: EventsLoop) : ReaderObserversManager(eventsLoop) {
    override fun observer(tag: String, model: ReaderModel, reader: Reader): StateObserver<ReaderState> {
        val started = mutableMapOf<java.util.UUID, Long>()
        return StateObserver { state ->
            if (state is TransactionReaderStates) {
                val id = state.transaction.id
                val now = Platform.clock.timeSinceBoot
                val start = started.getOrPut(id) { now }
                if (state is TransactionReaderStates.Completed || state is TransactionReaderStates.Declined) {
                    started.remove(id)
                    Log.transaction[id.toString()].i("Reader $tag finished in ${now - start} ms")
                }
            }
        }
    }
}
