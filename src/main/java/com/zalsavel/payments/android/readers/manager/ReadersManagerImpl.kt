/*
 * Runs a state machine over the card readers of the signed-in profile. Every input is posted to
 * eventsLoop and turned into the next state by the reduce overload for the current state type.
 * Inputs are calls to action, profile changes and each reader's own state changes. mutate then
 * receives the old and new states and applies the side effects: reader storage, registration with
 * each ReaderStateManager, attaching or destroying per-reader observers, and publishing to
 * availableReadersHolder. Entering Loading posts a RestoreReaders action, which rebuilds the
 * reader list from storage.
 */
package com.zalsavel.payments.android.readers.manager

import com.zalsavel.android.auth.model.UserConfig
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.TransactionsManager
import com.zalsavel.payments.android.payment.accessibility.PaymentsAccessibilityManager
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import com.zalsavel.payments.android.readers.manager.ReadersManager.State
import com.zalsavel.payments.android.readers.pairing.PairingManager
import com.zalsavel.payments.android.readers.storage.ReadersStorage

/**
 * True only when both the user info hash and the transaction config hash match, which tells a real
 * profile change from a repeat of the same one.
 */
private fun UserConfig.isHashEquals(userConfig: UserConfig): Boolean {
    return userInfoHash == userConfig.userInfoHash && transactionConfigHash == userConfig.transactionConfigHash
}

internal class ReadersManagerImpl(
    private val stateManagers: List<ReaderStateManager>,
    override val transactionsManager: TransactionsManager,
    private val availableReadersHolder: AvailableReadersHolder,
    override val paymentAccessibilityManager: PaymentsAccessibilityManager,
    private val readersStorage: ReadersStorage,
    private val readersFactory: (tag: String, info: CardReaderInfo) -> Reader,
    private val readerObserversFactory: (tag: String, info: CardReaderInfo, reader: Reader) -> CardReaderStateObserver,
    pairingManagerFactory: (readersManager: ReadersManager) -> PairingManager,
    userConfig: com.zalsavel.android.commons.state.State<UserConfig>,
    private val eventsLoop: EventsLoop
) : ReadersManager {

    /**
     * Starts in Initial; mutate is passed to MutableState as its transition callback and receives
     * the previous and next state.
     */
    override val state: MutableState<ReadersManager.State> =
        MutableState.create(ReadersManager.State.Initial) { old, new -> mutate(old, new) }

    override val pairingManager: PairingManager = pairingManagerFactory(this)

    // Tears down readers that disappeared and wires up readers that were added between two states
    private fun mutateReaders(
        oldStates: List<CardReaderState>,
        newStates: List<CardReaderState>,
        oldObservers: Map<String, CardReaderStateObserver>,
        newObservers: Map<String, CardReaderStateObserver>
    ) {
        // Readers are matched by tag only, so a reader whose info changed but whose tag stayed is
        // neither removed nor added. Example: old [a, b] and new [b, c] give removed a and added
        // c.
        val removedStates = oldStates.asSequence().filterNot { old -> newStates.any { old.tag == it.tag } }
        val addedStates = newStates.asSequence().filterNot { newState -> oldStates.any { newState.tag == it.tag } }
        // Removing a reader disables it in storage, makes every state manager forget it and
        // destroys its observer.
        removedStates.forEach { removed ->
            readersStorage.disable(removed.tag)
            stateManagers.forEach { it.forget(removed.tag) }
            // The old state is expected to hold an observer for each of its reader tags; a missing
            // one raises AssertionError.
            val observer = oldObservers[removed.tag] ?: throw AssertionError()
            // Detaching before Destroy keeps states emitted during teardown from coming back as
            // ReaderStateChanged actions.
            observer.state.removeObserver(readerConnectionObserver)
            observer.action(CardReaderStateObserver.Action.Destroy)
        }
        addedStates.forEach { added ->
            readersStorage.replace(added.tag, added.info)
            // A reader state with no observer under its tag is still stored but is not observed or
            // registered. One example is a state appended by ReaderStateChanged for an unknown
            // tag.
            val observer = newObservers[added.tag] ?: return@forEach
            // Reader state changes are delivered on eventsLoop and re-enter the machine through
            // action.
            observer.state.addObserver(readerConnectionObserver, eventsLoop)
            // State managers get the reader instance held by the observer, so both act on the same
            // reader.
            stateManagers.forEach { it.register(added.tag, added.info.model, observer.reader) }
        }
    }

    private val readerConnectionObserver = object : StateObserver<CardReaderState> {
        override fun onNext(readerState: CardReaderState) {
            // Feeds each reader's state change back into the machine, where reduce decides whether
            // the reader stays, is updated or is dropped.
            action(ReadersManager.Action.ReaderStateChanged(readerState))
        }
    }

    private val userConfigObserver = object : StateObserver<UserConfig> {
        override fun onNext(userConfig: UserConfig?) {
            // A null config means no profile; reduce moves to NoUserProfile or Initial depending
            // on the current state.
            action(ReadersManager.Action.ProfileStateChanged(userConfig))
        }
    }

    /**
     * Must come after the userConfigObserver property, because initializers run top to bottom. An
     * earlier init block would register a null observer.
     */
    init {
        userConfig.addObserver(userConfigObserver, eventsLoop)
    }

    override fun action(action: ReadersManager.Action) {
        // Posting serializes every reduce and mutate on eventsLoop. An action raised from inside
        // mutate, such as RestoreReaders, runs only after the current update has finished.
        eventsLoop.post {
            state.update { current ->
                val newState = reduce(current, action)
                Log.readersManager.d("State: $current -> $newState Action: $action")
                newState
            }
        }
    }

    // Applies the side effects of a state transition
    internal fun mutate(old: ReadersManager.State, newState: ReadersManager.State) {
        // Side effects depend on the pair of states, not just the new one; a pair not listed, such
        // as Loading to Empty, touches no readers.
        when (newState) {
            is ReadersManager.State.Loading -> {
                // reduce returns the same Loading object when the hashes match, so a fresh Loading
                // with equal hashes is never produced by it.
                if (old is State.Loading && newState.user.isHashEquals(old.user)) {
                    throw AssertionError("Transition should never happen")
                }
                // Leaving HasReaders for Loading, which happens on a new user UUID, tears down the
                // current readers before the new user's readers are restored.
                when (old) {
                    is State.HasReaders -> stopReaders(old.readers, old.observers)
                    else -> {}
                }
                // The restore carries the user it was requested for, and reduce drops it if the
                // profile changed again before it is handled.
                action(ReadersManager.Action.RestoreReaders(readersStorage.query(), newState.user))
            }
            is ReadersManager.State.HasReaders -> when (old) {
                is State.HasReaders -> mutateReaders(old.readers, newState.readers, old.observers, newState.observers)
                is State.Empty -> mutateReaders(emptyList(), newState.readers, emptyMap(), newState.observers)
                is State.Loading -> mutateReaders(emptyList(), newState.readers, emptyMap(), newState.observers)
                else -> {}
            }
            is ReadersManager.State.Empty -> {
                // From HasReaders, diffing against an empty list removes every reader, and that
                // includes disabling each one in storage.
                when (old) {
                    is State.HasReaders -> mutateReaders(old.readers, emptyList(), old.observers, emptyMap())
                    else -> {}
                }
            }
            is ReadersManager.State.Initial,
            is State.NoUserProfile,
            is State.Paused -> when (old) {
                is State.HasReaders -> stopReaders(old.readers, old.observers)
                else -> {}
            }
        }

        // Runs after the side effects on every transition, so availableReadersHolder sees each new
        // state only after its readers are wired or torn down.
        availableReadersHolder.map(newState)
    }

    internal fun reduce(current: ReadersManager.State, action: ReadersManager.Action): ReadersManager.State {
        // Kotlin smart-casts current in each branch, so each call resolves to the overload for
        // that state type.
        return when (current) {
            is ReadersManager.State.Initial -> reduce(current, action)
            is State.Paused -> reduce(current, action)
            is State.NoUserProfile -> reduce(current, action)
            is State.Loading -> reduce(current, action)
            is State.Empty -> reduce(current, action)
            is State.HasReaders -> reduce(current, action)
        }
    }

    private fun reduce(current: ReadersManager.State.Initial, action: ReadersManager.Action): ReadersManager.State {
        // Start and a non-null profile may arrive in either order. Start then profile goes
        // Initial, NoUserProfile, Loading; profile then Start goes Initial, Paused, Loading.
        return when (action) {
            is ReadersManager.Action.Start -> State.NoUserProfile
            is ReadersManager.Action.ProfileStateChanged -> when (action.user) {
                null -> current
                else -> State.Paused(action.user)
            }
            else -> current
        }
    }

    private fun reduce(current: ReadersManager.State.NoUserProfile, action: ReadersManager.Action): ReadersManager.State {
        // A null profile keeps waiting here, and Stop returns to Initial.
        return when (action) {
            is ReadersManager.Action.Stop -> ReadersManager.State.Initial
            is ReadersManager.Action.ProfileStateChanged -> when (action.user) {
                null -> current
                else -> State.Loading(action.user)
            }
            else -> current
        }
    }

    private fun reduce(current: ReadersManager.State.Paused, action: ReadersManager.Action): ReadersManager.State {
        return when (action) {
            is ReadersManager.Action.Start -> State.Loading(current.user)
            is ReadersManager.Action.ProfileStateChanged -> when (action.user) {
                // Losing the profile while paused goes back to Initial, since no Start is pending;
                // a new profile just replaces the stored user.
                null -> ReadersManager.State.Initial
                else -> State.Paused(action.user)
            }
            else -> current
        }
    }

    private fun reduce(current: ReadersManager.State.Loading, action: ReadersManager.Action): ReadersManager.State {
        // Stop keeps the user, so a later Start in Paused can load again.
        return when (action) {
            is ReadersManager.Action.Stop -> State.Paused(current.user)
            is ReadersManager.Action.ProfileStateChanged -> when (action.user) {
                // A profile with equal hashes counts as the same one and keeps the pending restore
                // valid. Different hashes restart Loading, and mutate then posts a new restore.
                null -> State.NoUserProfile
                else -> if (action.user.isHashEquals(current.user)) current else State.Loading(action.user)
            }
            is ReadersManager.Action.RestoreReaders -> if (action.user.isHashEquals(current.user)) {
                // Only stored readers whose model has an identifier in the user's supportedReaders
                // are kept, each starting as Disconnected. Example: stored models X and Y with
                // only X supported give one Disconnected reader.
                val readers = action.readers
                    .filter { (_, info) -> current.user.transactionConfig.supportedReaders.any { info.model.hasIdentifier(it) } }
                    .map { (tag, info) -> CardReaderState.Disconnected(tag, info) }
                // With no supported reader stored, the machine settles in Empty.
                if (readers.isEmpty()) {
                    State.Empty(current.user)
                } else {
                    // Here readersFactory builds each Reader, whereas Save brings its Reader
                    // inside the action.
                    State.HasReaders(
                        current.user,
                        readers,
                        readers.map { it.tag to readerObserversFactory(it.tag, it.info, readersFactory(it.tag, it.info)) }.toMap()
                    )
                }
            } else {
                // A restore requested for an earlier profile is ignored.
                current
            }
            is ReadersManager.Action.Start,
            is ReadersManager.Action.Save,
            is ReadersManager.Action.ReaderStateChanged -> current
            else -> throw IllegalTransitionException(current, action)
        }
    }

    private fun reduce(current: ReadersManager.State.Empty, action: ReadersManager.Action): ReadersManager.State {
        // Only Save brings readers into Empty; Forget or RestoreReaders throw
        // IllegalTransitionException.
        return when (action) {
            is ReadersManager.Action.Stop -> State.Paused(current.user)
            is ReadersManager.Action.Start,
            is ReadersManager.Action.ReaderStateChanged -> current
            is ReadersManager.Action.Save -> State.HasReaders(
                current.user,
                listOf(CardReaderState.Disconnected(action.tag, action.info)),
                mapOf(action.tag to readerObserversFactory(action.tag, action.info, action.reader))
            )
            is ReadersManager.Action.ProfileStateChanged -> when (action.user) {
                null -> State.NoUserProfile
                else -> when (action.user.userInfo.userUUID) {
                    // The same user UUID keeps Empty with the updated profile and does not reload,
                    // even when the hashes changed. Another UUID reloads from storage.
                    current.user.userInfo.userUUID -> State.Empty(action.user)
                    else -> State.Loading(action.user)
                }
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    private fun reduce(current: ReadersManager.State.HasReaders, action: ReadersManager.Action): ReadersManager.State {
        // Stop goes to Paused, whose side effect stops the readers without disabling them in
        // storage.
        return when (action) {
            is ReadersManager.Action.Stop -> State.Paused(current.user)
            is ReadersManager.Action.Start -> current
            is ReadersManager.Action.Save -> if (current.observers.keys.contains(action.tag)) {
                // A Save for a tag that already has an observer is ignored, so the passed reader
                // is never wired.
                current
            } else {
                val readerState = CardReaderState.Disconnected(action.tag, action.info)
                val observer = readerObserversFactory(readerState.tag, readerState.info, action.reader)
                // New readers go to the end of the list; mutate then stores, observes and
                // registers them.
                State.HasReaders(current.user, current.readers + readerState, current.observers + (action.tag to observer))
            }
            is ReadersManager.Action.ReaderStateChanged -> {
                // Example: readers [a, b, c] and a new state for a give [b, c, a]. If a is
                // Disconnected, disabled and not integrated, the result is [b, c].
                val newStates = action.state.updateStates(current.readers)
                val (newObservers, statesForState) = when (val state = action.state) {
                    is CardReaderState.Disconnected -> when {
                        // A disabled non-integrated reader also loses its observer, so mutate's
                        // diff removes it, disables it in storage and destroys the observer.
                        // Integrated readers are kept even when disabled.
                        state.disabled && !state.info.capabilities.isIntegratedReader() ->
                            current.observers.filterKeys { it != state.tag } to current.readers.filter { it.tag != state.tag }
                        else -> current.observers to newStates
                    }
                    else -> current.observers to newStates
                }
                when {
                    // Dropping the last observer moves to Empty; emptiness is judged by the
                    // observers, not by the states.
                    newObservers.isEmpty() -> State.Empty(current.user)
                    else -> State.HasReaders(current.user, statesForState, newObservers)
                }
            }
            is ReadersManager.Action.Forget -> {
                // Forget for an unknown tag or for an integrated reader leaves the state
                // unchanged.
                val state = current.readers.firstOrNull { it.tag == action.tag }
                when {
                    state == null -> current
                    state.info.capabilities.isIntegratedReader() -> current
                    else -> {
                        val newObservers = current.observers.filterKeys { it != action.tag }
                        val newStates = current.readers.filter { it.tag != action.tag }
                        when {
                            // The removal side effects happen in mutate, which diffs the old and
                            // new reader lists.
                            newObservers.isEmpty() -> State.Empty(current.user)
                            else -> State.HasReaders(current.user, newStates, newObservers)
                        }
                    }
                }
            }
            is ReadersManager.Action.ProfileStateChanged -> when (action.user) {
                null -> State.NoUserProfile
                else -> when (action.user.userInfo.userUUID) {
                    // The same UUID keeps readers and observers and only swaps the user, so the
                    // supportedReaders filter is not applied again. Another UUID reloads from
                    // storage.
                    current.user.userInfo.userUUID -> State.HasReaders(action.user, current.readers, current.observers)
                    else -> State.Loading(action.user)
                }
            }
            else -> throw IllegalTransitionException(current, action)
        }
    }

    /**
     * Used when leaving HasReaders for Loading, Initial, NoUserProfile or Paused. Unlike removal
     * in mutateReaders, it does not call readersStorage.disable.
     */
    private fun stopReaders(states: List<CardReaderState>, observers: Map<String, CardReaderStateObserver>) {
        // The sequence is lazy per tag, so readers before a missing observer are already torn down
        // when AssertionError is thrown.
        states.asSequence().map { it.tag }
            .map { tag -> tag to (observers[tag] ?: throw AssertionError()) }
            .forEach {
                stateManagers.forEach { manager -> manager.forget(it.first) }
                // Detached before Destroy for the same reason as in mutateReaders.
                it.second.state.removeObserver(readerConnectionObserver)
                it.second.action(CardReaderStateObserver.Action.Destroy)
            }
    }

    // Replaces the entry with the same tag; disabled non-integrated readers are dropped instead
    private fun CardReaderState.updateStates(states: List<CardReaderState>): List<CardReaderState> {
        // The updated entry always ends up at the end of the list.
        return states.asSequence()
            .filterNot { it.tag == this.tag }
            .run {
                when (this@updateStates) {
                    is CardReaderState.Disconnected -> when {
                        disabled && !info.capabilities.isIntegratedReader() -> this
                        else -> this + this@updateStates
                    }
                    else -> this + this@updateStates
                }
            }
            .toList()
    }
}
