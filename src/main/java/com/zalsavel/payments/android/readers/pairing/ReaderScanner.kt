/*
 * Defines the scanner that looks for nearby readers of one model. It is a state machine driven by
 * the public Start, Stop and Select actions and by internal actions from the requirements checker,
 * the Bluetooth scanner and a verification timeout. Its states run from checking requirements,
 * through starting the scanner and scanning, to Done with the chosen device or Failed.
 * StoppingScanner holds the state to enter once the scanner stops. create picks a configuration by
 * model, and ReaderModelPickerScanner offers a plain start and stop scan for the model picker.
 */
package com.zalsavel.payments.android.readers.pairing

import android.bluetooth.BluetoothClass
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.BluetoothScanner
import com.zalsavel.payments.android.bluetooth.ScanResult
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.Requirement
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.vendors.datecs.DATECS_V2_MAIN_SERVICE_UUID

/**
 * Scans for the readers of one model while the requirements are granted; Select ends the scan
 * with the chosen device.
 */
interface ReaderScanner {
    val state: com.zalsavel.android.commons.state.State<State>

    fun action(action: Action)

    sealed class Action {
        object Start : Action() {
            override fun toString() = "Start"
        }

        object Stop : Action() {
            override fun toString() = "Stop"
        }

        /**
         * tag: the address of the device to pick.
         */
        class Select(val tag: String) : Action() {
            override fun toString() = "Select"
        }

        // Internal actions report what the requirements checker, the Bluetooth scanner and the
        // timeout produce.
        sealed class Internal : Action() {
            object RequirementsGranted : Internal() {
                override fun toString() = "RequirementsGranted"
            }

            class RequirementsDenied(val requirements: List<Requirement>) : Internal() {
                override fun toString() = "RequirementsDenied($requirements)"
            }

            class ScannerStarted(val scanner: BluetoothScanner) : Internal() {
                override fun toString() = "ScannerStarted"
            }

            object ScannerThreadStopped : Internal() {
                override fun toString() = "ScannerThreadStopped"
            }

            class DeviceFound(val scanResult: ScanResult, val isPowerOn: Boolean) : Internal() {
                override fun toString() = "DeviceFound"
            }

            class DeviceLost(val scanResult: ScanResult) : Internal() {
                override fun toString() = "DeviceLost"
            }

            object RequirementsVerificationTimeout : Internal() {
                override fun toString() = "RequirementsVerificationTimeout"
            }
        }
    }

    sealed class State {
        object Initial : State() {
            override fun toString() = "Initial"
        }

        object CheckingRequirements : State() {
            override fun toString() = "CheckingRequirements"
        }

        /**
         * Lists the requirements that stopped the scan; ReaderSettings shows it as its own
         * RequirementsDenied step.
         */
        class RequirementsDenied(val requirements: List<Requirement>) : State() {
            override fun toString() = "RequirementsDenied($requirements)"
        }

        object InitializingScanner : State() {
            override fun toString() = "InitializingScanner"
        }

        /**
         * Logs show only the number of devices found.
         */
        class Scanning(val devices: List<Device>, val scanner: BluetoothScanner) : State() {
            override fun toString() = "Scanning(${devices.size})"
        }

        /**
         * Carries the state to enter once the running scanner has stopped.
         */
        class StoppingScanner(val nextState: State) : State() {
            override fun toString() = "StoppingScanner($nextState)"
        }

        /**
         * The scan stopped on its own; a moment is left for the requirements to tell why.
         */
        object VerifyingRequirements : State() {
            override fun toString() = "VerifyingRequirements"
        }

        class Done(val device: Device) : State() {
            override fun toString() = "Done"
        }

        class Failed(val error: Error) : State() {
            override fun toString() = "Failed($error)"
        }
    }

    /**
     * ReaderSettings tells these apart: it ignores a Cancelled scan but goes back to the
     * pairing-mode step on Failed.
     */
    enum class Error {
        Cancelled,
        Failed
    }

    companion object {
        /**
         * Classic readers are told by their device class, the BLE ones by their service.
         */
        internal fun create(readerModel: ReaderModel, bluetooth: Bluetooth, requirementsChecker: RequirementsChecker): ReaderScanner {
            // The when must cover every model, so a new ReaderModel entry won't compile here until
            // it gets a configuration. Asking for DatecsTouchV1 throws an AssertionError.
            val configuration = when (readerModel) {
                ReaderModel.DatecsV1 -> ClassicReaderScannerConfiguration(readerModel, BluetoothClass.Device.Major.UNCATEGORIZED)
                ReaderModel.DatecsV2 -> BleReaderScannerConfiguration(readerModel, DATECS_V2_MAIN_SERVICE_UUID)
                ReaderModel.DatecsTouchV1 -> throw AssertionError("The built-in reader is not scanned for")
            }
            return ReaderScannerImpl(requirementsChecker, bluetooth, configuration)
        }
    }
}

/**
 * Scans for the model the picker shows, to list the readers of it found around.
 */
interface ReaderModelPickerScanner {
    val state: com.zalsavel.android.commons.state.State<State>

    fun start(readerModel: ReaderModel)
    fun stop()

    sealed class State {
        object Initial : State() {
            override fun toString() = "Initial"
        }

        // Holds the ReaderScanner doing the work, along with the model and the devices found so
        // far.
        class Scanning(val model: ReaderModel, val detected: List<Device>, val readerScanner: ReaderScanner) : State() {
            override fun toString() = "Scanning($model, ${detected.size})"
        }
    }
}
