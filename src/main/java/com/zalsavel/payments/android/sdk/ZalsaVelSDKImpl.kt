/*
 * Owns the SDK's run state and starts or stops Bluetooth, the readers manager, update-notification
 * observation and location tracking as that state enters or leaves a working state. Calls to start
 * and stop, and update-notification changes, become Actions that reduce the current State through
 * a small state machine. The mutate callback then reacts to each old and new pair. KeepActive
 * keeps the SDK running while the update notification manager reports Active, and holds back a
 * requested stop until it reports Inactive.
 */
package com.zalsavel.payments.android.sdk

import com.zalsavel.android.commons.network.Network
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.bluetooth.Bluetooth
import com.zalsavel.payments.android.core.LocationInfoController
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityManager
import com.zalsavel.payments.android.payment.refunds.RefundsManager
import com.zalsavel.payments.android.peripherals.barcode.BarcodeScannerManager
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.manager.ReadersManager
import com.zalsavel.payments.android.readers.pairing.PairingManager
import com.zalsavel.payments.android.readers.update.UpdateNotificationManager
import com.zalsavel.payments.android.sdk.analytics.InternalAnalyticsReporter

/**
 * This class also observes UpdateNotificationManager state, but only while in a working state.
 */
internal class ZalsaVelSDKImpl(override val translations: Translations,
                              override val bluetooth: Bluetooth,
                              override val user: User,
                              override val transactionsManager: TransactionsManager,
                              override val barcodeScannerManager: BarcodeScannerManager,
                              override val pairingManager: PairingManager,
                              override val refundsManager: RefundsManager,
                              override val analyticsReporter: InternalAnalyticsReporter,
                              private val readersManager: ReadersManager,
                              private val notificationManager: UpdateNotificationManager,
                              private val locationInfoController: LocationInfoController,
                              private val eventsLoop: EventsLoop,
                              private val network: Network) : ZalsaVelSDK,
    StateObserver<UpdateNotificationManager.State>, InternalDependencyHolder {

    /**
     * Taken from the readers manager rather than built here.
     */
    override val paymentsAccessibilityManager: PaymentsAccessibilityManager = readersManager.paymentAccessibilityManager

    override val versionName: String = BuildConfig.VERSION_NAME
    /**
     * 13200 matches 1.32.0 as major*10000 + minor*100 + patch.
     */
    override val versionCode: Int = BuildConfig.VERSION_CODE

    /**
     * All inputs from start, stop and onNext funnel through here, so the reducer and mutate see
     * every transition.
     */
    private fun action(action: Action) {
        state.update { reduce(it, action) }
    }

    /**
     * Starts Inactive, so no component runs until start is called. mutate is passed as the change
     * callback and receives the previous and new value.
     */
    private val state: MutableState<State> = MutableState.create(State.Inactive, ::mutate)

    // Starts the SDK components when entering a working state and stops them when leaving it
    private fun mutate(oldState: State, newState: State) {
        // Active and KeepActive both implement WorkingState, so moving between them triggers
        // neither block.
        val oldIsWorking = oldState is WorkingState
        val newIsWorking = newState is WorkingState

        if (!oldIsWorking && newIsWorking) {
            bluetooth.start()
            readersManager.action(ReadersManager.Action.Start)
            // Registered only while working, so update notifications that arrive while Inactive
            // never reach onNext.
            notificationManager.state.addObserver(this@ZalsaVelSDKImpl, eventsLoop)
            locationInfoController.start()
        }
        if (oldIsWorking && !newIsWorking) {
            bluetooth.stop()
            readersManager.action(ReadersManager.Action.Stop)
            notificationManager.state.removeObserver(this@ZalsaVelSDKImpl)
            locationInfoController.stop()
        }
    }

    /**
     * The Start action is posted to eventsLoop, but network.start runs directly on the caller's
     * thread. stop does not touch the network.
     */
    override fun start() {
        eventsLoop.post { action(Action.Start) }
        network.start()
    }

    override fun stop() {
        eventsLoop.post { action(Action.Stop) }
    }

    /**
     * Maps notification states to KeepActive and Release. The Active branch is what lets a later
     * stop be put off.
     */
    override fun onNext(state: UpdateNotificationManager.State) {
        when (state) {
            is UpdateNotificationManager.State.Active -> action(Action.KeepActive)
            is UpdateNotificationManager.State.Inactive -> action(Action.Release)
        }
    }

    sealed class State {
        object Active : State(), WorkingState
        object Inactive : State()
        /**
         * stopNext records a stop requested while kept active, to be carried out on Release.
         */
        class KeepActive(val stopNext: Boolean) : State(), WorkingState
    }

    sealed class Action {
        object Start : Action()
        object Stop : Action()
        object Release : Action()
        object KeepActive : Action()
    }

    /**
     * Marks the states in which the components should be running.
     */
    interface WorkingState

    /**
     * Dispatches to the overload for the concrete state, and each overload handles every Action.
     */
    internal fun reduce(current: State, action: Action): State = when (current) {
        is State.Active -> reduce(current, action)
        is State.Inactive -> reduce(current, action)
        is State.KeepActive -> reduce(current, action)
    }

    /**
     * A notification going Active holds the SDK with no pending stop. Start and Release change
     * nothing here.
     */
    private fun reduce(current: State.Active, action: Action) = when (action) {
        is Action.Start -> current
        is Action.Stop -> State.Inactive
        is Action.KeepActive -> State.KeepActive(false)
        is Action.Release -> current
    }

    /**
     * Start and Stop only flip stopNext, so the components keep running, and Release leaves for
     * Inactive or Active. For example, from Active a KeepActive gives KeepActive(false), stop then
     * gives KeepActive(true), and Release gives Inactive, at which point mutate stops everything.
     */
    private fun reduce(current: State.KeepActive, action: Action) = when (action) {
        is Action.Start -> if (current.stopNext) State.KeepActive(false) else current
        is Action.Stop -> if (!current.stopNext) State.KeepActive(true) else current
        is Action.KeepActive -> current
        is Action.Release -> if (current.stopNext) State.Inactive else State.Active
    }

    /**
     * Only Start leaves Inactive; Release or KeepActive here is ignored.
     */
    private fun reduce(current: State.Inactive, action: Action) = when (action) {
        is Action.Start -> State.Active
        is Action.Stop -> current
        is Action.KeepActive -> current
        is Action.Release -> current
    }
}
