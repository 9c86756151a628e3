/*
 * Coordinates sending analytics. dispatch stores each event and asks the scheduler to run.
 * startDispatching starts one Dispatcher per client, each on its own thread. Every manager step is
 * posted to loop, and dispatcher observers are registered with loop, so results come back there. A
 * start request while Working is ignored. The manager returns to Ready only once every dispatcher
 * has set isDone.
 */
package com.zalsavel.payments.android.analytics

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.State
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import org.json.JSONObject

/**
 * Stores events per collector and, when a job asks, sends them with one [Dispatcher] per client.
 * Back to Ready once every dispatcher is done.
 */
internal class AnalyticsManagerImpl(
    private val clients: List<AnalyticsClient>,
    private val storage: EventStorage,
    private val loop: EventsLoop
) : AnalyticsManager {

    private val _state = MutableState.create<AnalyticsManager.State>(AnalyticsManager.State.Ready)
    override val state: State<AnalyticsManager.State> = _state

    /**
     * Mirrors the published state so code on the loop can read it directly.
     */
    private var current: AnalyticsManager.State = AnalyticsManager.State.Ready

    override fun dispatch(tag: String, json: JSONObject, scheduler: Scheduler) {
        loop.post {
            storage.add(tag, json)
            scheduler.schedule()
        }
    }

    override fun startDispatching() {
        loop.post {
            // Skipped unless Ready, so a second request while sending starts no extra threads.
            if (current !is AnalyticsManager.State.Ready) return@post
            val observers = clients.map { client ->
                val dispatcher = Dispatcher(client, storage)
                dispatcher to StateObserver<Dispatcher.State> { if (it is Dispatcher.State.Done) onDone() }
            }
            // Working is published before any dispatcher starts, so a Done callback finds the
            // Working state that onDone expects.
            setState(AnalyticsManager.State.Working(observers))
            observers.forEach { (dispatcher, observer) ->
                dispatcher.state.addObserver(observer, loop)
                dispatcher.start()
            }
        }
    }

    private fun onDone() {
        val working = current as? AnalyticsManager.State.Working ?: return
        // Each Done callback rechecks every dispatcher. Only the last one to finish moves the
        // manager back to Ready and detaches the observers.
        if (working.observers.all { (dispatcher, _) -> dispatcher.isDone }) {
            working.observers.forEach { (dispatcher, observer) -> dispatcher.state.removeObserver(observer) }
            setState(AnalyticsManager.State.Ready)
        }
    }

    private fun setState(state: AnalyticsManager.State) {
        current = state
        _state.update { state }
    }
}

/** Sends the stored events of one collector on its own thread. */
internal class Dispatcher(private val client: AnalyticsClient, private val storage: EventStorage) {

    sealed class State {
        object Idle : State()
        object Dispatching : State()
        class Done(val sent: Int) : State()
    }

    val state = MutableState.create<State>(State.Idle)

    /**
     * Volatile, because the worker thread sets it and the loop reads it.
     */
    @Volatile
    var isDone = false
        private set

    fun start() {
        state.update { State.Dispatching }
        Thread({
            val events = storage.read(client.tag)
            // The send is skipped when nothing is stored. On failure, the events stay stored and
            // sent is 0.
            val sent = if (events.isNotEmpty() && client.send(events)) {
                storage.remove(client.tag, events.size)
                events.size
            } else {
                0
            }
            Log.analytics.d("Sent $sent ${client.tag} events")
            // Set before Done is published, so the all-done check in onDone counts this
            // dispatcher.
            isDone = true
            state.update { State.Done(sent) }
        }, "analytics-${client.tag}").start()
    }
}
