/*
 * Defines a reader bonding process as an observable state plus an action input, and chooses the
 * vendor implementation for a reader model. Callers send actions such as Start, Stop, ConfirmCode
 * and ContinueBonding and watch the state. Bonding ends in Done, which carries a tag and reader
 * info, or Failed, which carries an Error.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.storage.EncryptionKeysStorage
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderBonderV1
import com.zalsavel.payments.android.readers.vendors.datecs.ReaderBonderV2

interface ReaderBonder {
    sealed class State {
        object Initial : State()
        object Connecting : State()

        /**
         * The code is kept as a property, but toString leaves it out, so logging the state does
         * not print the code.
         */
        class ConfirmCode(val code: Int) : State() {
            override fun toString() = "ConfirmCode"
        }

        class ConfirmCodeOnReader(val code: Int) : State() {
            override fun toString() = "ConfirmCodeOnReader"
        }

        object AdvertisingStopNeeded : State() {
            override fun toString() = "AdvertisingStopNeeded"
        }

        object Finalizing : State() {
            override fun toString() = "Finalizing"
        }

        /**
         * toString likewise leaves out tag and info.
         */
        class Done(val tag: String, val info: CardReaderInfo) : State() {
            override fun toString() = "Done"
        }

        class Failed(val error: Error) : State() {
            override fun toString() = "Failed[$error]"
        }
    }

    enum class Error {
        // general errors
        Cancelled,
        Failed,
        TransportError,
        InvalidHardware,

        // ConfirmCode state
        CodeRejected,
        ConfirmCodeTimeout,

        InvalidPublicKey,

        InvalidNonce,

        NoEncryption
    }

    sealed class Action {
        object Start : Action() {
            override fun toString() = "Start"
        }

        object Stop : Action() {
            override fun toString() = "Stop"
        }

        // Action used to confirm the code in ConfirmCode state
        object ConfirmCode : Action() {
            override fun toString() = "ConfirmCode"
        }

        object ContinueBonding : Action() {
            override fun toString() = "ContinueBonding"
        }
    }

    /**
     * The name is fully qualified because the nested State class shadows the commons State type
     * inside this interface.
     */
    val state: com.zalsavel.android.commons.state.State<State>
    fun action(action: Action)

    companion object {
        internal fun create(bluetooth: Bluetooth,
                            manager: ReadersManager,
                            keyStorage: EncryptionKeysStorage,
                            model: ReaderModel, name: String, address: String, color: ReaderColor): ReaderBonder {
            // DatecsV1 builds its peripheral up front from the address and 1. DatecsV2 instead
            // gets a callback that builds it from address, name and color, and it is the only
            // branch that uses keyStorage and color. DatecsTouchV1 throws AssertionError, so
            // callers must not pass that model.
            return when (model) {
                ReaderModel.DatecsV1 -> {
                    val peripheral = bluetooth.peripheral(address, 1)
                    ReaderBonderV1(bluetooth, peripheral, name, manager)
                }
                ReaderModel.DatecsV2 -> {
                    ReaderBonderV2(manager, keyStorage, readers = EventsLoop.readers, address = address, callback = {
                        bluetooth.peripheral(address, name, color)
                    })
                }

                ReaderModel.DatecsTouchV1 -> {
                    throw AssertionError("Not supported reader")
                }
            }
        }
    }
}
