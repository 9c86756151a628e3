/*
 * A state machine that follows a QrcTransactionManager and then a single QrcTransaction, and
 * passes their state changes to abstract callbacks. Public calls and observer notifications become
 * Actions posted to the events loop. Each Action is reduced against the current State by the
 * reduce overload for that state. MutableState reports each old/new pair to onMutate, which
 * attaches or detaches observers as the HasTransactionManager or HasTransaction markers appear or
 * disappear, cancels an unfinished transaction on entering Invalid, and calls the subclass hooks.
 * A caller uses start, then subscribe once the manager has reported a state, and finally stop.
 */
package com.zalsavel.android.qrc.ui.observer

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.android.qrc.transaction.QrcTransaction
import com.zalsavel.android.qrc.transaction.QrcTransactionManager
import com.zalsavel.android.qrc.ui.observer.QrcTransactionObserver.Action.*
import com.zalsavel.android.qrc.ui.observer.QrcTransactionObserver.State.*

abstract class QrcTransactionObserver private constructor(
        stateFactory: ((oldState: State,
                        state: State) -> Unit) -> MutableState<State> = { MutableState.create(State.Initial, it) },
        private val transactionManager: QrcTransactionManager,
        private val eventsLoop: EventsLoop,
        log: Log) {

    // The tag includes hashCode so log lines from different instances can be told apart; it is
    // built lazily on first use.
    private val logger: Log by lazy { log.get("QrcTransactionObserver-${this.hashCode()}") }

    // The public constructor uses the main events loop, so reduction and observer callbacks run
    // there.
    constructor(transactionManager: QrcTransactionManager,
                      log:Log) : this(
            { MutableState.create(State.Initial, it) },
            transactionManager,
            EventsLoop.main,
                log)

    // This will help test FSM
    constructor(transactionManager: QrcTransactionManager,
                eventsLoop: EventsLoop,
                stateFactory: ((oldState: State,
                                state: State) -> Unit) -> MutableState<State> ) : this(
            stateFactory,
            transactionManager,
            eventsLoop,
                log = Log.get("Test"))

    // The factory receives onMutate as its change callback, so each state change reaches onMutate
    // with both the previous and the new value.
    private val state: MutableState<State> = stateFactory(::onMutate)

    // Manager notifications are turned into Actions instead of being handled here, so they pass
    // through the same post-and-reduce path as public calls.
    private val managerStateObserver: StateObserver<QrcTransactionManager.State> =
            object : StateObserver<QrcTransactionManager.State> {
                override fun onNext(value: QrcTransactionManager.State) {
                    action(TransactionManagerState(value))
                }
            }

    private val transactionStateObserver: StateObserver<QrcTransaction.State> =
            object : StateObserver<QrcTransaction.State> {
                override fun onNext(value: QrcTransaction.State) {
                    action(TransactionState(value))
                }
            }

    sealed class Action(private val description:String) {

        override fun toString(): String = description

        object Start : Action("Start")

        object Stop : Action("Stop")

        class TransactionManagerState(val state: QrcTransactionManager.State)
            : Action("TransactionManagerState($state)")

        class TransactionState(val state: QrcTransaction.State)
            : Action("TransactionState($state)")

        /**
         * The description leaves out the transaction itself, so log lines show only the action
         * kind.
         */
        class SubscribeToTransaction(val transaction: QrcTransaction)
            : Action("SubscribeToTransaction")
    }

    // Reduction runs inside the posted task, so actions are handled one at a time in posting
    // order. Reducers return the same instance for actions they ignore, so the identity check
    // skips logging in that case.
    private fun action(action: Action) = eventsLoop.post {
        this.state.update { state ->
            reduce(state, action).also {
                mutatedState ->
                if (mutatedState !== state) {
                    logger.d("State: $state -> $mutatedState Action: $action")
                }
            }
        }
    }

    // Observer wiring follows the marker interfaces rather than single states. For example,
    // ConnectedToTransactionManager to ConnectingToTransaction leaves HasTransactionManager, so
    // the manager observer is removed, and enters HasTransaction, so the observer is added to the
    // new state's transaction.
    private fun onMutate(old: State, state: State) {
        if (old !is HasTransactionManager && state is HasTransactionManager) {
            transactionManager.state.addObserver(managerStateObserver, eventsLoop)
        }

        if (old is HasTransactionManager && state !is HasTransactionManager) {
            transactionManager.state.removeObserver(managerStateObserver)
        }

        if (old !is HasTransaction && state is HasTransaction) {
            state.transaction.state.addObserver(transactionStateObserver, eventsLoop)
        }

        if (old is HasTransaction && state !is HasTransaction) {
            // The transaction is taken from old, because the new state carries none.
            old.transaction.state.removeObserver(transactionStateObserver)
        }

        when {
            // A stop that happens while a transaction is held cancels it, unless the last reported
            // state was Completed or Failed. ConnectingToTransaction always cancels, because no
            // transaction state has arrived yet.
            state is Invalid && old is HasTransaction -> {
                when (old) {
                    is State.ConnectedToTransaction
                    -> {
                        when (old.state) {
                            is QrcTransaction.State.Completed,
                            is QrcTransaction.State.Failed -> {
                            }
                            else
                            -> {
                                old.transaction.action(QrcTransaction.Action.Cancel)
                            }
                        }
                    }

                    else
                    -> {
                        old.transaction.action(QrcTransaction.Action.Cancel)
                    }
                }
            }
        }

        // The hook runs on every mutation into this state, so each manager state report reaches
        // the subclass.
        if (state is ConnectedToTransactionManager) {
            onQrcTransactionManagerState(state.manager, state.state)
        }

        if (state is ConnectedToTransaction) {
            onQrcTransactionState(state.transaction, state.state)
        }
    }

    // Smart casts pick the overload for each concrete state, and the sealed State makes this when
    // exhaustive.
    private fun reduce(current: State, action: Action): State =
            when (current) {
                is Initial ->
                    reduce(current, action)
                is ConnectingToTransactionManager ->
                    reduce(current, action)
                is ConnectedToTransactionManager ->
                    reduce(current, action)
                is ConnectingToTransaction ->
                    reduce(current, action)
                is ConnectedToTransaction ->
                    reduce(current, action)
                is Invalid ->
                    reduce(current, action)
            }

    // Called from onMutate each time the machine enters ConnectedToTransactionManager.
    abstract fun onQrcTransactionManagerState(manager: QrcTransactionManager,
                                              current: QrcTransactionManager.State)

    // Called from onMutate each time the machine enters ConnectedToTransaction.
    abstract fun onQrcTransactionState(transaction: QrcTransaction,
                                       current: QrcTransaction.State)

    // Start has an effect only in Initial; in every other state it is ignored.
    fun start() = action(Start)

    fun stop() = action(Stop)

    // This is honoured only in ConnectedToTransactionManager. In any other state the request is
    // dropped, not queued, so a second subscribe after connecting does nothing.
    fun subscribe(transaction: QrcTransaction) = action(SubscribeToTransaction(transaction))

    // The marker interfaces let onMutate test which resources a state holds, without listing every
    // state.
    sealed class State(private val description: String) {

        override fun toString(): String = description

        interface HasTransactionManager {
            val manager: QrcTransactionManager
        }

        interface HasTransaction {
            val transaction: QrcTransaction
        }

        object Initial : State("Initial")

        class ConnectingToTransactionManager(override val manager: QrcTransactionManager)
            : State("ConnectingToTransactionManager"), HasTransactionManager

        class ConnectedToTransactionManager(override val manager: QrcTransactionManager,
                                            val state: QrcTransactionManager.State)
            : State("ConnectedToTransactionManager"), HasTransactionManager

        class ConnectingToTransaction(override val transaction: QrcTransaction)
            : State("ConnectingToTransaction"), HasTransaction

        class ConnectedToTransaction(override val transaction: QrcTransaction,
                                     val state: QrcTransaction.State)
            : State("ConnectedToTransaction"), HasTransaction

        object Invalid : State("Invalid")
    }

    companion object;

    // Stop before start goes straight to Invalid, without ever observing the manager.
    private fun reduce(current: Initial, action: QrcTransactionObserver.Action)
            : State =
            current.let {
                when (action) {
                    is Start -> ConnectingToTransactionManager(transactionManager)

                    is Stop -> Invalid

                    else -> it
                }
            }

    // The first manager state report completes the connection to the manager.
    private fun reduce(current: ConnectingToTransactionManager,
                       action: Action): State =
            current.let {
                when (action) {
                    is Stop -> Invalid

                    is TransactionManagerState
                    -> ConnectedToTransactionManager(it.manager,
                            action.state)

                    else -> it
                }
            }

    // Each new manager state replaces the stored one. Subscribing gives up the manager in favour
    // of the transaction, which triggers the observer swap in onMutate.
    private fun reduce(current: ConnectedToTransactionManager,
                       action: QrcTransactionObserver.Action)
            : State =
            current.let {
                when (action) {
                    is Stop -> Invalid

                    is TransactionManagerState
                    -> ConnectedToTransactionManager(it.manager, action.state)

                    is SubscribeToTransaction
                    -> ConnectingToTransaction(action.transaction)

                    else -> it
                }
            }

    // Only the first transaction state report moves this forward; manager reports that are still
    // queued are ignored.
    private fun reduce(current: ConnectingToTransaction,
                       action: QrcTransactionObserver.Action)
            : State =
            current.let {
                when (action) {
                    is Stop -> Invalid

                    is TransactionState
                    -> ConnectedToTransaction(it.transaction, action.state)

                    else -> it
                }
            }

    // Each report replaces the stored transaction state, and onMutate forwards it to
    // onQrcTransactionState.
    private fun reduce(current: ConnectedToTransaction,
                               action: QrcTransactionObserver.Action)
            : State =
            current.let {
                when (action) {
                    is Stop -> Invalid

                    is TransactionState
                    -> ConnectedToTransaction(it.transaction, action.state)

                    else -> it
                }
            }

    // Invalid is terminal: no action, Start included, leaves it, so an instance cannot be
    // restarted after stop.
    private fun reduce(current: Invalid, action: QrcTransactionObserver.Action)
            : State =
            current
}
