package com.zalsavel.payments.android.peripherals.barcode

import androidx.annotation.AnyThread
import com.zalsavel.android.commons.state.State as LiveState

/**
 * Keeps track of the connected [barcode scanners][BarcodeScanner]
 */
public interface BarcodeScannerManager {

    public val state: LiveState<State>

    /**
     * Sends [action] to barcode scanner manager
     */
    @AnyThread
    public fun action(action: Action)

    /**
     * Sealed class, which implements [state][BarcodeScannerManager.State] of [BarcodeScannerManager]
     */
    public sealed class State {
        /**
         * [State] implementation for indicating that no barcode scanners are connected
         */
        public object Empty : State() {
            override fun toString(): String = "Empty"
        }

        /**
         * [State] implementation for indicating that one or more barcode scanners are connected
         */
        public class HasBarcodeScanners(public val scanners: List<BarcodeScanner>) : State() {
            /**
             * Omits the scanner list, so logs show only the state kind.
             */
            override fun toString(): String = "HasBarcodeScanners"
        }
    }

    /**
     * Sealed class, which represents action to perform in [BarcodeScannerManager]
     */
    public sealed class Action {

        /**
         * Internal constructors let only this module build actions, although action() itself is
         * public.
         */
        internal class AddBarcodeScanner(val scanner: BarcodeScanner) : Action()
        internal class RemoveBarcodeScanner(val scannerId: String) : Action()
    }

    public companion object {
        /**
         * Builds a new manager on every call.
         */
        public fun create(): BarcodeScannerManager = BarcodeScannerManagerImpl()
    }
}
