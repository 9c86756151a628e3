/*
 * Runs a bound Android Service that shows a notification handed to it through its binder as the
 * foreground notification, two seconds after it arrives. bindNotification posts a Schedule action
 * onto the main loop, and reduce, split by current state, computes the next state. mutate starts
 * or cancels the named delayed task and calls startForeground when the delay ends. Destroyed is
 * final.
 */
package com.zalsavel.payments.android.readers.update

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import java.util.concurrent.TimeUnit

internal class UpdateNotificationService : Service(), UpdateNotificationServiceLink {

    internal sealed class Action {
        class Schedule(val notification: Notification) : Action()
        object Done : Action()
        object Destroy : Action()
    }

    internal sealed class State {
        object Ready : State()
        class Scheduled(val notification: Notification) : State()
        object Destroyed : State()
    }

    private val eventsLoop = EventsLoop.main
    /**
     * The binder delegates UpdateNotificationServiceLink to the service, so a client that casts
     * the IBinder calls bindNotification on this instance.
     */
    private val binder = object : Binder(), UpdateNotificationServiceLink by this {}
    private val state = MutableState.create<State>(State.Ready, ::mutate)

    private fun action(action: Action) {
        this.state.update { reduce(it, action) }
    }

    private fun mutate(old: State, state: State) {
        if (old !is State.Scheduled && state is State.Scheduled) {
            // The timer starts only on entering Scheduled; a Schedule while Scheduled swaps the
            // notification but keeps the running timer, so three Schedules within two seconds give
            // one startForeground with the third notification.
            eventsLoop.schedule("UpdateNotificationService-task", 2, TimeUnit.SECONDS) {
                action(Action.Done)
            }
        }
        // The scheduled notification is shown once the delay has passed
        if (old is State.Scheduled && state is State.Ready) {
            // old.notification belongs to the Scheduled state being left, which is the latest one
            // scheduled.
            startForeground(-1231646415, old.notification)
        }
        if (old !is State.Destroyed && state is State.Destroyed) {
            // Cancelling the named task keeps a pending Done from running after destruction.
            eventsLoop.cancel("UpdateNotificationService-task")
        }
    }

    override fun bindNotification(builder: NotificationBuilder) {
        // Posting moves the binder call onto the main loop, where every other state change also
        // happens.
        eventsLoop.post {
            action(Action.Schedule(builder.build()))
        }
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        // Destroy is sent before super.onDestroy so the pending task is cancelled first.
        action(Action.Destroy)
        super.onDestroy()
    }

    /**
     * Done while Ready leaves the state unchanged.
     */
    private fun reduce(current: State.Ready, action: Action): State = when (action) {
        is Action.Schedule -> State.Scheduled(action.notification)
        is Action.Done -> current
        is Action.Destroy -> State.Destroyed
    }

    private fun reduce(current: State, action: Action): State = when (current) {
        is State.Ready -> reduce(current, action)
        is State.Scheduled -> reduce(current, action)
        is State.Destroyed -> reduce(current, action)
    }

    private fun reduce(current: State.Scheduled, action: Action): State = when (action) {
        is Action.Schedule -> State.Scheduled(action.notification)
        is Action.Done -> State.Ready
        is Action.Destroy -> State.Destroyed
    }

    /**
     * Destroyed absorbs every action.
     */
    private fun reduce(current: State.Destroyed, action: Action): State = current
}
