/*
 * Binds to the notification service when something must be shown and forwards the latest
 * notification builder to it. Publish and Unpublish arrive from the manager, Connected and
 * Disconnected from the ServiceConnection callbacks, and all of them go through reduce. mutate
 * binds on entering Connecting, unbinds on returning to Disconnected, and passes the builder to
 * the link while Connected. The callbacks are posted onto the events loop, so the state is changed
 * there.
 */
package com.zalsavel.payments.android.readers.update

import android.content.ComponentName
import android.content.ServiceConnection
import android.os.IBinder
import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop

internal class UpdateNotificationServiceLinkerImpl(
    private val context: ContextWrapper,
    private val eventsLoop: EventsLoop
) : UpdateNotificationServiceLinker, ServiceConnection {

    /**
     * Starts Disconnected, so nothing is bound until the first Publish.
     */
    private val state = MutableState.create<State>(State.Disconnected, ::mutate)

    override fun action(action: UpdateNotificationServiceLinker.Action) {
        state.update { reduce(it, action) }
    }

    internal fun mutate(old: State, state: State) {
        if (old !is State.Connecting && state is State.Connecting) {
            // bindService runs only on entering Connecting; a Publish while Connecting just
            // replaces the waiting builder.
            context.bindService(this)
        }
        if (old !is State.Disconnected && state is State.Disconnected) {
            // Any return to Disconnected unbinds, including an Unpublish that comes before the
            // connection is made.
            context.unbindService(this)
        }
        // There is no check on old here, so each update that ends in Connected forwards the
        // builder: the builder waiting in Connecting on connect, and the new one on each later
        // Publish.
        if (state is State.Connected) {
            state.link.bindNotification(state.notification)
        }
    }

    override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
        eventsLoop.post {
            // The IBinder is cast to UpdateNotificationServiceLink, which the service's binder
            // implements.
            action(UpdateNotificationServiceLinker.Action.Connected(service as UpdateNotificationServiceLink))
        }
    }

    override fun onServiceDisconnected(name: ComponentName?) {
        // Dropping to Disconnected unbinds, and a later Publish binds again.
        eventsLoop.post {
            action(UpdateNotificationServiceLinker.Action.Disconnected)
        }
    }

    internal sealed class State {
        object Disconnected : State()
        class Connecting(val notification: NotificationBuilder) : State()
        class Connected(val notification: NotificationBuilder, val link: UpdateNotificationServiceLink) : State()
    }

    private fun reduce(current: State.Disconnected, action: UpdateNotificationServiceLinker.Action): State = when (action) {
        is UpdateNotificationServiceLinker.Action.Publish -> State.Connecting(action.notification)
        is UpdateNotificationServiceLinker.Action.Unpublish -> current
        is UpdateNotificationServiceLinker.Action.Connected -> current
        is UpdateNotificationServiceLinker.Action.Disconnected -> current
    }

    private fun reduce(current: State.Connecting, action: UpdateNotificationServiceLinker.Action): State = when (action) {
        is UpdateNotificationServiceLinker.Action.Publish -> State.Connecting(action.notification)
        is UpdateNotificationServiceLinker.Action.Unpublish -> State.Disconnected
        is UpdateNotificationServiceLinker.Action.Connected -> State.Connected(current.notification, action.link)
        is UpdateNotificationServiceLinker.Action.Disconnected -> State.Disconnected
    }

    private fun reduce(current: State.Connected, action: UpdateNotificationServiceLinker.Action): State = when (action) {
        is UpdateNotificationServiceLinker.Action.Publish -> State.Connected(action.notification, current.link)
        is UpdateNotificationServiceLinker.Action.Unpublish -> State.Disconnected
        is UpdateNotificationServiceLinker.Action.Connected -> throw AssertionError()
        is UpdateNotificationServiceLinker.Action.Disconnected -> State.Disconnected
    }

    /**
     * Dispatches to the overload that matches the current state's type.
     */
    internal fun reduce(current: State, action: UpdateNotificationServiceLinker.Action): State = when (current) {
        is State.Disconnected -> reduce(current, action)
        is State.Connecting -> reduce(current, action)
        is State.Connected -> reduce(current, action)
    }
}
