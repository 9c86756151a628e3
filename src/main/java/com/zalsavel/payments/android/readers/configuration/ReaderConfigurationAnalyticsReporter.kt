/*
 * Turns card-reader state changes into configuration analytics events. Each registered reader gets
 * its own observer, stored under a tag, which watches the reader's state on the events loop and
 * folds Configuring and Configured states into a small State value. The state holder is created
 * with mutate, which receives the old and new State and dispatches an event only on three
 * transitions: Initial to Started, Started to Failed and Started to Finished. Registering a tag
 * adds its observer, and forgetting it removes and unregisters that observer.
 */
package com.zalsavel.payments.android.readers.configuration

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.analytics.Analytics
import com.zalsavel.payments.android.analytics.Gdp
import com.zalsavel.payments.android.core.AppInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderModel
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import org.json.JSONObject
import java.util.LinkedHashMap

internal class ReaderConfigurationAnalyticsReporter(
    private val analytics: Analytics,
    private val eventsLoop: EventsLoop,
    private val appInfo: AppInfo
) : ReaderStateManager { // reports configuration started/failed/finished events
	companion object {
		private const val EVENT_AREA = "CardReader"
		private const val EVENT_FEATURE = "Configuration"
		private const val EVENT_MANAGED_SCOPE = "Background"
	}

    /**
     * Holds one reader's configuration progress, starting from State.Initial, so each reader's
     * events are tracked independently.
     */
    class ReaderConfigurationStateObserver(
        private val reader: Reader,
        private val analytics: Analytics,
        private val appInfo: AppInfo
    ) {

	    /**
	     * mutate is handed to the state holder, so it is what compares each old and new State and
	     * dispatches events.
	     */
	    private val state: MutableState<State> = MutableState.create(State.Initial, ::mutate)

	    private val readerStateObserver = object : StateObserver<ReaderState> {
		    override fun onNext(item: ReaderState) {
			    // Reader states other than Configuring and Configured return the current state
			    // unchanged, so they neither reset progress nor dispatch anything.
			    state.update { state ->
				    when (item) {
					    is ReaderState.Configuring -> reduce(state, item)
					    is ReaderState.Configured -> reduce(state, item)
					    else -> state
				    }
			    }
		    }
	    }

        private fun dispatch(action: String, payload: JSONObject) {
            analytics.dispatch(
                Gdp.Event(
                    EVENT_AREA,
                    EVENT_FEATURE,
                    EVENT_MANAGED_SCOPE,
                    action,
                    payload
                )
            )
        }

        /**
         * The checks depend on the previous state, not just the new one. For example, a second
         * Started after Started dispatches nothing, and Failed followed by Started dispatches
         * nothing because old is no longer Initial.
         */
        internal fun mutate(old: State, state: State) {
            if (old is State.Initial && state is State.ReaderConfigurationStarted) {
			    dispatch("Started", JSONObject().apply {
            	    put("serialNumber", state.serial)
            	    put("readerType", state.readerType)
				    put("sdkVersion", state.sdkVersion)
		        })
            }

            if (old is State.ReaderConfigurationStarted && state is State.ReaderConfigurationFailed) {
			    dispatch("Failed", JSONObject().apply {
			        put("serialNumber", state.serial)
            	    put("readerType", state.readerType)
			        // The error goes into the payload as its toString text.
			        put("error", state.error.toString())
			        put("sdkVersion", state.sdkVersion)
                })
            }

            if (old is State.ReaderConfigurationStarted && state is State.ReaderConfigurationFinished) {
                dispatch("Finished", JSONObject().apply {
                	put("serialNumber", state.serial)
                    put("readerType", state.readerType)
                    put("sdkVersion", state.sdkVersion)
                })
            }
        }

        /**
         * The observer is added together with eventsLoop, which is passed on to the reader's
         * state.
         */
        internal fun register(eventsLoop: EventsLoop) {
	        reader.state.addObserver(readerStateObserver, eventsLoop)
        }

        internal fun unregister() {
	        reader.state.removeObserver(readerStateObserver)
        }

        /**
         * A Configuring state that is neither Started nor Failed keeps the current State. Started
         * and Failed both build a fresh State from the reader info and the SDK version.
         */
        internal fun reduce(current: State, readerState: ReaderState.Configuring): State {
            var result = current
            if (readerState is ReaderConfigurator.State.Started) {
                result = State.ReaderConfigurationStarted(
                    readerState.info.serial,
                    readerState.info.model.identifier(readerState.info.capabilities),
                    appInfo.sdkVersion
                )
            } else if (readerState is ReaderConfigurator.State.Failed) {
                result = State.ReaderConfigurationFailed(
                    readerState.info.serial,
                    readerState.info.model.identifier(readerState.info.capabilities),
                    readerState.error,
                    appInfo.sdkVersion
                )
            }
            return result
        }

	    /**
	     * This always yields Finished whatever the current state is, but mutate reports it only
	     * when the previous state was Started.
	     */
	    internal fun reduce(current: State, readerState: ReaderState.Configured): State {
		    return State.ReaderConfigurationFinished(
			    readerState.info.serial,
			    readerState.info.model.identifier(readerState.info.capabilities),
			    appInfo.sdkVersion
		    )
	    }
    }

    /**
     * The three non-initial states carry the serial number, the model identifier derived from the
     * reader's capabilities, and the SDK version. These are the fields written into the event
     * payloads.
     */
    sealed class State {
        object Initial : State()
	    class ReaderConfigurationStarted(
            val serial: String,
            val readerType: String,
            val sdkVersion: String
        ) : State() {
            override fun toString(): String {
                return "ReaderConfigurationStarted(serial: $serial, readerType: $readerType, sdkVersion: $sdkVersion)"
            }
        }

	    class ReaderConfigurationFailed(
            val serial: String,
            val readerType: String,
            val error: ReaderConfigurator.Error,
            val sdkVersion: String
        ) : State() {
            override fun toString(): String {
                return "ReaderConfigurationFailed(serial: $serial, readerType: $readerType, error: $error, sdkVersion: $sdkVersion)"
            }
        }

	    class ReaderConfigurationFinished(
            val serial: String,
            val readerType: String,
            val sdkVersion: String
        ) : State() {
            override fun toString(): String {
                return "ReaderConfigurationFinished(serial: $serial, readerType: $readerType, sdkVersion: $sdkVersion)"
            }
        }
    }

    /**
     * Observers are keyed by tag and read or changed only inside synchronized(this).
     */
    private val observers: MutableMap<String, ReaderConfigurationStateObserver> = LinkedHashMap()

    /**
     * The entry is removed while the lock is held, but unregister runs after the lock is released.
     * An unknown tag yields null, so nothing happens.
     */
    override fun forget(tag: String) {
        synchronized(this) {
            observers.remove(tag)
        }?.unregister()
    }

    override fun register(
	    tag: String,
	    model: ReaderModel,
	    reader: Reader
    ) = synchronized(this) {
	    // A duplicate tag throws AssertionError and leaves the existing observer in place.
	    if (observers.containsKey(tag)) {
			throw AssertionError("Reader with tag '$tag' already registered")
	    }

	    // The map insertion happens under the lock, while the observer's register(eventsLoop) call
	    // runs after synchronized returns.
	    ReaderConfigurationStateObserver(
		    reader,
		    analytics,
		    appInfo
	    ).also { observers[tag] = it }
    }.register(eventsLoop = eventsLoop)
}
