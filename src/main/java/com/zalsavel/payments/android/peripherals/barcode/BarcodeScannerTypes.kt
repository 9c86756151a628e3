/*
 * Declares a scanner with an id and an observable state, a reporter that receives each state
 * change, and a manager that computes its next state from every action. The last function returns
 * a logger.
 */
package com.zalsavel.payments.android.peripherals.barcode

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.util.Log

/** A barcode scanner of the terminal; [state] turns to BarcodeScanned with each read code. */
public interface BarcodeScanner {
    public val id: String

    public val state: com.zalsavel.android.commons.state.State<State>

    public sealed class State {
        public object Disconnected : State() {
            override fun toString(): String = "Disconnected"
        }

        public object Connected : State() {
            override fun toString(): String = "Connected"
        }

        public class BarcodeScanned(public val barcode: String) : State() {
            /**
             * Leaves out the scanned code, so logging the state never shows it.
             */
            override fun toString(): String = "BarcodeScanned"
        }
    }
}

/** Reports the scans of one scanner. */
public interface BarcodeScannerAnalyticsReporter {
    /**
     * Gets both the previous and the new state, so one call describes a whole transition.
     */
    public fun report(old: BarcodeScanner.State, state: BarcodeScanner.State)
}

internal class BarcodeScannerManagerImpl : BarcodeScannerManager {
    override val state: MutableState<BarcodeScannerManager.State> = MutableState.create(BarcodeScannerManager.State.Empty)

    override fun action(action: BarcodeScannerManager.Action) {
        // The action computes the new state from the current one, and each step is logged as
        // "State old -> new" together with the action.
        state.update { current ->
            action.reduce(current).also { Log.BarcodeScanner.d("State $current -> $it. Action: $action") }
        }
    }
}

/**
 * Returns the log found under the "BarcodeScanner" key.
 */
internal fun barcodeScannerInitializer(): Log = Log["BarcodeScanner"]
