package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderBatteryState

/** Source of the readers a payment may run on. */
interface AvailableReadersProvider {
    val state: com.zalsavel.android.commons.state.State<State>

    sealed class State {
        /** No user profile yet, so no readers are known. */
        object NotInitialized : State() {
            override fun toString() = "NotInitialized"
        }

        class AvailableReaders(val readers: List<AvailableReader>) : State() {
            override fun toString() = "AvailableReaders(${readers.size})"
        }
    }
}

/** A paired reader as the payment sees it; isOnline is true while it is connected. */
class AvailableReader(
    val tag: String,
    val info: CardReaderInfo,
    val batteryState: ReaderBatteryState,
    val isOnline: Boolean,
    val reader: Reader
)
