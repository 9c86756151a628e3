/*
 * Declares how a reader model is chosen before pairing: callers send Start, Stop or Select through
 * action and watch the exposed state. The Internal actions go through the same action entry point
 * and carry results back in: available models, detected devices, or the lack of models or of a
 * user config. The state runs from Initial and Loading to SelectModel, then to Done or Failed.
 * create builds the implementation from the user config state and a scanner helper.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.core.ReaderModel

public interface ReaderModelPicker {

    /**
     * The name is fully qualified because State inside this interface means the nested sealed
     * class below.
     */
    public val state: com.zalsavel.android.commons.state.State<State>

    public fun action(action: Action)

    public sealed class Action {
        public object Start : Action() {
            override fun toString() = "Start"
        }

        public object Stop : Action() {
            override fun toString() = "Stop"
        }

        public class Select(val model: ReaderModel) : Action() {
            override fun toString() = "Select[$model]"
        }

        // Internal actions are subclasses of Action, so the picker can take them in through action
        // like any caller action.
        public sealed class Internal : Action() {

            public class AvailableModels(val availableModels: List<ReaderModel>) : Internal() {
                /**
                 * Unlike Select, these toString values leave out their lists, so logs show only
                 * the kind of action.
                 */
                override fun toString() = "AvailableModels"
            }

            public class Detected(val readerModel: ReaderModel, val detected: List<Device>) : Internal() {
                override fun toString() = "Detected"
            }

            public object NoAvailableModels : Internal() {
                override fun toString() = "NoAvailableModels"
            }

            public object NoUserConfig : Internal() {
                override fun toString() = "NoUserConfig"
            }
        }
    }

    public sealed class State {
        public object Initial : State() {
            override fun toString() = "Initial"
        }
        public object Loading : State() {
            override fun toString() = "Loading"
        }
        public class SelectModel(val availableModels: List<AvailableModel>) : State() {
            override fun toString() = "SelectModel[${availableModels.size}]"
        }
        /**
         * selectionSkipped marks a Done that was reached without the user picking a model.
         */
        public class Done(val model: ReaderModel, val selectionSkipped: Boolean) : State() {
            override fun toString() = "Done[$model]"
        }
        public class Failed(val error: Error) : State() {
            override fun toString() = "Failed[$error]"
        }
    }

    public enum class Error {
        Cancelled, NoAvailableModel, NotAuthenticated,
    }

    public companion object {
        /**
         * The available models are read from the user config's TransactionConfig.availableReaderModels.
         * The picker and its scanner share one eventsLoop.
         */
        internal fun create(
            userConfig: com.zalsavel.android.commons.state.State<UserConfig>,
            eventsLoop: EventsLoop,
            readerScannerFactory: (ReaderModel) -> ReaderScanner
        ): ReaderModelPicker {
            // readerScannerFactory is only handed on to the scanner helper, so create does not
            // build any scanner itself.
            return ReaderModelPickerImpl(
                { config -> config.availableReaderModels },
                userConfig,
                eventsLoop,
                ReaderModelPickerScannerImpl(eventsLoop, readerScannerFactory)
            )
        }
    }
}
