/*
 * Converts the readers manager's state into the available readers list that payments observe. Each
 * call to map replaces the held state in full, so no earlier state is kept.
 */
package com.zalsavel.payments.android.readers.manager

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.payments.android.payment.AvailableReader
import com.zalsavel.payments.android.payment.AvailableReadersProvider
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.core.ReaderBatteryState

/**
 * Hands the readers manager's readers on to payments.
 */
internal interface AvailableReadersHolder : AvailableReadersProvider {
    fun map(state: ReadersManager.State)

    companion object {
        fun create(): AvailableReadersHolder = AvailableReadersHolderImpl()
    }
}

internal class AvailableReadersHolderImpl : AvailableReadersHolder {
    override val state: MutableState<AvailableReadersProvider.State> =
        MutableState.create(AvailableReadersProvider.State.NotInitialized)

    override fun map(state: ReadersManager.State) {
        // A reader with no observer under its tag is left out, because its Reader object comes
        // from the observer. Only connected readers have a battery state and isOnline true; the
        // others get Unknown and false. Empty gives an empty list, and any other manager state
        // goes back to NotInitialized.
        val next = when (state) {
            is ReadersManager.State.HasReaders -> AvailableReadersProvider.State.AvailableReaders(
                state.readers.mapNotNull { reader ->
                    state.observers[reader.tag]?.let { observer ->
                        AvailableReader(
                            tag = reader.tag,
                            info = reader.info,
                            batteryState = (reader as? CardReaderState.Connected)?.batteryState ?: ReaderBatteryState.Unknown,
                            isOnline = reader is CardReaderState.Connected,
                            reader = observer.reader
                        )
                    }
                }
            )
            is ReadersManager.State.Empty -> AvailableReadersProvider.State.AvailableReaders(emptyList())
            else -> AvailableReadersProvider.State.NotInitialized
        }
        this.state.update { next }
    }
}
