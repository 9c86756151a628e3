/*
 * Runs a scan for card readers of one configured model as a state machine. Public actions are
 * posted to the event loop, then reduced together with internal actions into a new State. Each
 * state change passes through mutate, which compares the old and new state to decide its work:
 * starting a scanner thread, closing the scanner, arming or cancelling a 500 ms verification
 * timeout, and subscribing to or unsubscribing from the requirements checker. The scanner thread
 * feeds found and lost devices back as internal actions and reports ScannerThreadStopped whenever
 * it exits. Done and Failed are final and ignore every further action.
 */
package com.zalsavel.payments.android.readers.pairing

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.thread.MonitoredThreads
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.bluetooth.ScanEventType
import com.zalsavel.payments.android.bluetooth.ScanResult
import com.zalsavel.payments.android.readers.core.ReaderColor
import com.zalsavel.payments.android.readers.core.RequirementsChecker
import com.zalsavel.payments.android.readers.pairing.ReaderScanner.Action
import com.zalsavel.payments.android.readers.pairing.ReaderScanner.State
import com.zalsavel.payments.android.readers.vendors.datecs.AdvertData
import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

internal class ReaderScannerImpl(private val requirementsChecker: RequirementsChecker,
                                 private val bluetooth: Bluetooth,
                                 private val configuration: ReaderScannerConfiguration,
                                 private val threadFactory: MonitoredThreads = MonitoredThreads,
                                 private val eventsLoop: EventsLoop = EventsLoop.readers,
                                 initialState: ReaderScanner.State = ReaderScanner.State.Initial,
                                 ) : ReaderScanner {

    /**
     * The hash code is added so that scanners of the same model get separate log tags, thread
     * names and timeout keys for schedule and cancel.
     */
    private val tag = "${configuration.readerModel}-${hashCode()}"
    private val logger = Log.readerScanner.get(tag)
    /**
     * Only Granted and Denied become actions; any other checker state is ignored. mutate registers
     * this observer with eventsLoop as its executor.
     */
    private val requirementsCheckerObserver = object: StateObserver<RequirementsChecker.State> {
        override fun onNext(state: RequirementsChecker.State) {
            when (state) {
                is RequirementsChecker.State.Granted -> actionInternal(ReaderScanner.Action.Internal.RequirementsGranted)
                is RequirementsChecker.State.Denied -> actionInternal(ReaderScanner.Action.Internal.RequirementsDenied(state.requirements))
                else -> {}
            }
        }
    }

    /**
     * mutate is passed as the change callback, so every side effect follows from a transition
     * rather than from the action itself.
     */
    override val state = MutableState.create(initialState, this::mutate)

    /**
     * This is the public entry point: the action is queued on the event loop and reduced later,
     * not on the caller's thread.
     */
    override fun action(action: ReaderScanner.Action) {
        eventsLoop.post { actionInternal(action) }
    }

    /**
     * Internal actions skip the queue, because the scanner thread, the timeout and the checker
     * observer call this directly. It returns whatever state.update returns, and doScan uses that
     * result to decide whether to read results.
     */
    private fun actionInternal(action: ReaderScanner.Action) = state.update {
        val nextState = reduce(it, action)
        logger.d("State: $it -> $nextState. Action: $action")
        nextState
    }

    /**
     * Runs on the thread that mutate starts on entering InitializingScanner.
     */
    private fun doScan() {
        logger.d("Starting scanner thread")
        try {
            // use closes the scanner when the block exits, including on exceptions. mutate may
            // also close it earlier, on leaving Scanning.
            bluetooth.scan(configuration.scannerSettings).use { scanner ->
                if (actionInternal(Action.Internal.ScannerStarted(scanner))) {
                    // The sequence ends when next returns null. Results not of the desired model
                    // are dropped, and each remaining result becomes a DeviceFound carrying its
                    // power flag, or a DeviceLost.
                    generateSequence(scanner::next)
                        .filter { configuration.isDesiredModel(it.item) }
                        .map { scanResult ->
                            if (scanResult.type == ScanEventType.DeviceFound) {
                                Action.Internal.DeviceFound(scanResult.item, configuration.isPowerOn(scanResult.item))
                            } else {
                                Action.Internal.DeviceLost(scanResult.item)
                            }
                        }.forEach { actionInternal(it) }
                }
            }
        } catch (e: SecurityException) {
            logger.e("Scanning error", e)
        } catch (e: IOException) {
            logger.e("Scanning error", e)
        } catch (e: TimeoutException) {
            logger.e("Scanning error", e)
        } finally {
            // Sent on every exit path. StoppingScanner needs it to move on to its pending state,
            // and InitializingScanner or Scanning fall back to VerifyingRequirements on it.
            actionInternal(Action.Internal.ScannerThreadStopped)
            logger.d("Scanner thread stopped")
        }
    }

    // Whether the requirements checker should be observed while in this state
    private fun State.getListenToRequirementsChecker(): Boolean =
        when (this) {
            is State.Initial               -> false
            is State.CheckingRequirements  -> true
            is State.RequirementsDenied    -> true
            is State.InitializingScanner   -> true
            is State.Scanning              -> true
            is State.StoppingScanner       -> false
            is State.VerifyingRequirements -> true
            is State.Done                  -> false
            is State.Failed                -> false
        }

    /**
     * Dispatches to the per-state reduce extensions. Because the when is an expression with no
     * else, a new State subtype must be handled here before this compiles.
     */
    private fun reduce(current: State, action: Action): State = when (current) {
        is State.Initial               -> current.reduce(action)
        is State.CheckingRequirements  -> current.reduce(action)
        is State.RequirementsDenied    -> current.reduce(action)
        is State.InitializingScanner   -> current.reduce(action)
        is State.Scanning              -> current.reduce(action)
        is State.StoppingScanner       -> current.reduce(action)
        is State.VerifyingRequirements -> current.reduce(action)
        is State.Done                  -> current.reduce(action)
        is State.Failed                -> current.reduce(action)
    }

    /**
     * Called with the previous and the new state on each update. Every branch reacts to an edge,
     * entering or leaving a state, so staying in the same state triggers nothing.
     */
    internal fun mutate(old: State, new: State) {
        // For example, RequirementsDenied turning into InitializingScanner after a later grant
        // starts a fresh scanner thread.
        if (old !is State.InitializingScanner && new is State.InitializingScanner) {
            threadFactory.thread("readers-scanner-$tag") { doScan() }.start()
        }

        // The scanner held by the old state is closed as soon as Scanning is left, whether to
        // StoppingScanner or to VerifyingRequirements.
        if (old is State.Scanning && new !is State.Scanning) {
            old.scanner.close()
        }

        val wasVerifying = old is State.VerifyingRequirements
        val verifying = new is State.VerifyingRequirements

        // Entering VerifyingRequirements arms a 500 ms timeout that fails the scan unless another
        // state is reached first; leaving that state cancels the timer by tag.
        if (!wasVerifying && verifying) {
            eventsLoop.schedule(tag, 500, TimeUnit.MILLISECONDS) {
                actionInternal(Action.Internal.RequirementsVerificationTimeout)
            }
        }

        if (wasVerifying && !verifying) {
            eventsLoop.cancel(tag)
        }

        // Compares the observation flag of both states. For example, Scanning to StoppingScanner
        // removes the observer, while CheckingRequirements to InitializingScanner keeps it.
        if (!old.getListenToRequirementsChecker() && new.getListenToRequirementsChecker()) {
            requirementsChecker.state.addObserver(requirementsCheckerObserver, eventsLoop)
        }
        if (old.getListenToRequirementsChecker() && !new.getListenToRequirementsChecker()) {
            requirementsChecker.state.removeObserver(requirementsCheckerObserver)
        }
    }

    /**
     * Devices are matched by address. With the list [A on, B off], a B-on result replaces B in
     * place, giving [A on, B on]. A repeat of A on returns this unchanged, and a new C gives [A,
     * B, C].
     */
    private fun State.Scanning.onDeviceFound(device: Device): State.Scanning {
        val oldDevices = devices.toMutableList()
        val oldDeviceIndex = oldDevices.indexOfFirst { it.address == device.address }

        // Only a change of isPowerOn counts; a new name, color or rssi for a known address is not
        // stored.
        if (oldDeviceIndex != -1) {
            return if (oldDevices[oldDeviceIndex].isPowerOn == device.isPowerOn) {
                this
            } else {
                oldDevices[oldDeviceIndex] = device
                State.Scanning(oldDevices, scanner)
            }
        } else {
            oldDevices.add(device)
            return State.Scanning(oldDevices, scanner)
        }
    }

    /**
     * Removes every entry with the lost address. When none matches, the same state instance is
     * returned.
     */
    private fun State.Scanning.onDeviceLost(device: Device): State.Scanning {
        val oldDevices = devices
        val newDevices = oldDevices.filterNot { it.address == device.address }

        if (devices.size == newDevices.size) {
            return this
        } else {
            return State.Scanning(newDevices, scanner)
        }
    }

    /**
     * Unknown when the manufacturer data cannot be wrapped or carries no color.
     */
    private val ScanResult.readerColor: ReaderColor
        get() = AdvertData.wrap(manufacturerData)?.color ?: ReaderColor.Unknown

    /**
     * Any action other than Start or Stop throws IllegalTransitionException, as does any action
     * not listed for a state in the reducers below.
     */
    private fun State.Initial.reduce(action: Action) = when (action) {
        is Action.Start              -> State.CheckingRequirements
        is Action.Stop               -> State.Failed(ReaderScanner.Error.Cancelled)
        else -> throw IllegalTransitionException(this, action)
    }

    private fun State.CheckingRequirements.reduce(action: Action) = when (action) {
        is Action.Stop               -> State.Failed(ReaderScanner.Error.Cancelled)
        is Action.Internal.RequirementsGranted -> State.InitializingScanner
        is Action.Internal.RequirementsDenied  -> State.RequirementsDenied(action.requirements)
        else -> throw IllegalTransitionException(this, action)
    }

    /**
     * Same transitions as CheckingRequirements: a repeated denial replaces the requirements, and a
     * grant goes on to start scanning.
     */
    private fun State.RequirementsDenied.reduce(action: Action) = when (action) {
        is Action.Stop               -> State.Failed(ReaderScanner.Error.Cancelled)
        is Action.Internal.RequirementsGranted -> State.InitializingScanner
        is Action.Internal.RequirementsDenied  -> State.RequirementsDenied(action.requirements)
        else -> throw IllegalTransitionException(this, action)
    }

    /**
     * Stop or a denial while the thread is starting goes through StoppingScanner, so the final
     * state is reached only after the thread reports it stopped. A thread stop before
     * ScannerStarted goes to verification.
     */
    private fun State.InitializingScanner.reduce(action: Action) = when (action) {
        is Action.Stop               -> State.StoppingScanner(State.Failed(ReaderScanner.Error.Cancelled))
        is Action.Internal.ScannerStarted      -> State.Scanning(listOf(), action.scanner)
        is Action.Internal.ScannerThreadStopped -> State.VerifyingRequirements
        is Action.Internal.RequirementsGranted -> this
        is Action.Internal.RequirementsDenied  -> State.StoppingScanner(State.RequirementsDenied(action.requirements))
        else -> throw IllegalTransitionException(this, action)
    }

    /**
     * Select looks up action.tag among the device addresses; an unknown address leaves the state
     * as it is.
     */
    private fun State.Scanning.reduce(action: Action) = when (action) {
        is Action.Stop               -> State.StoppingScanner(State.Failed(ReaderScanner.Error.Cancelled))
        is Action.Select             -> {
            val device = devices.firstOrNull { it.address == action.tag }
            if (device != null) State.StoppingScanner(State.Done(device)) else this
        }
        is Action.Internal.DeviceFound         -> onDeviceFound(action.scanResult.toDevice(action.isPowerOn))
        is Action.Internal.DeviceLost          -> onDeviceLost(action.scanResult.toDevice(false))
        is Action.Internal.ScannerThreadStopped -> State.VerifyingRequirements
        is Action.Internal.RequirementsGranted -> this
        is Action.Internal.RequirementsDenied  -> State.StoppingScanner(State.RequirementsDenied(action.requirements))
        else -> throw IllegalTransitionException(this, action)
    }

    /**
     * Waits for ScannerThreadStopped and then becomes nextState. Results and checker events
     * arriving in the meantime are ignored.
     */
    private fun State.StoppingScanner.reduce(action: Action): State = when (action) {
        is Action.Stop -> {
            // Stop overrides a pending Done or RequirementsDenied, so StoppingScanner(Done(d))
            // becomes StoppingScanner(Failed(Cancelled)). A pending Failed is kept as it is.
            if (nextState is State.Failed) {
                this
            } else {
                State.StoppingScanner(State.Failed(ReaderScanner.Error.Cancelled))
            }
        }
        is Action.Internal.ScannerThreadStopped -> nextState
        is Action.Internal.ScannerStarted, is Action.Internal.RequirementsGranted, is Action.Internal.RequirementsDenied, is Action.Internal.DeviceFound, is Action.Internal.DeviceLost -> this
        else -> throw IllegalTransitionException(this, action)
    }

    /**
     * Reached when the scanner thread ended while initializing or scanning. A denial before the
     * 500 ms timeout gives RequirementsDenied; otherwise the timeout ends in Failed(Failed). A
     * grant does not end the wait.
     */
    private fun State.VerifyingRequirements.reduce(action: Action) = when (action) {
        is Action.Stop               -> State.Failed(ReaderScanner.Error.Cancelled)
        is Action.Internal.RequirementsVerificationTimeout -> State.Failed(ReaderScanner.Error.Failed)
        is Action.Internal.RequirementsGranted -> this
        is Action.Internal.RequirementsDenied  -> State.RequirementsDenied(action.requirements)
        is Action.Internal.DeviceFound, is Action.Internal.DeviceLost -> this
        else -> throw IllegalTransitionException(this, action)
    }

    /**
     * Done and Failed keep themselves for any action, so late internal events after completion
     * never throw.
     */
    private fun State.Done.reduce(action: Action) = this

    private fun State.Failed.reduce(action: Action) = this

    /**
     * A null name gives empty strings. "zalsaVel ABC" becomes the display name "ABC".
     */
    private fun ScanResult.toDevice(isPowerOn: Boolean) = Device(name ?: "", readerColor, name?.removePrefix("zalsaVel ")
        ?: "", address, rssi, isPowerOn)

    /**
     * Extends AssertionError, so it is an Error rather than an Exception.
     */
    internal class IllegalTransitionException(state: State, action: Action) : AssertionError("Invalid action $action in state $state")
}
