/*
 * Turns reader-update progress reported by an observer into one notification that is kept up to
 * date. Each observed state goes through onNext into reduce, which picks the reader to follow and
 * builds its notification with the factory. The result is stored in a MutableState whose mutate
 * callback sends Publish or Unpublish to the linker. A finished update is posted at once through
 * the notification manager and leaves the state Inactive. The observer is registered during
 * construction, so observed states arrive on the given events loop.
 */
package com.zalsavel.payments.android.readers.update

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop

internal class UpdateNotificationManagerImpl(
    private val factory: NotificationFactory,
    private val manager: NotificationManagerWrapper,
    private val linker: UpdateNotificationServiceLinker,
    observer: UpdateNotificationStateObserver,
    eventsLoop: EventsLoop
) : UpdateNotificationManager,
    StateObserver<UpdateNotificationStateObserver.State> {

    /**
     * The state starts Inactive, and mutate is given as its change callback, so linker actions
     * follow from state transitions and not from reduce itself.
     */
    override val state =
        MutableState.create<UpdateNotificationManager.State>(UpdateNotificationManager.State.Inactive, ::mutate)

    init {
        observer.state.addObserver(this, eventsLoop)
    }

    internal fun mutate(old: UpdateNotificationManager.State, state: UpdateNotificationManager.State) {
        when (state) {
            is UpdateNotificationManager.State.Active -> {
                // A Publish is sent when entering Active, or when the notification differs by
                // identity (!==), so a new notification for the same tag, such as one for progress
                // 41 after 40, is published again.
                if (old !is UpdateNotificationManager.State.Active || state.notification !== old.notification) {
                    linker.action(UpdateNotificationServiceLinker.Action.Publish(state.notification))
                }
            }
            is UpdateNotificationManager.State.Inactive -> {
                // An Unpublish is sent only on the change from Active to Inactive, and repeated
                // Inactive states send nothing.
                if (old !is UpdateNotificationManager.State.Inactive) {
                    linker.action(UpdateNotificationServiceLinker.Action.Unpublish)
                }
            }
        }
    }

    internal fun reduce(
        current: UpdateNotificationManager.State,
        state: UpdateNotificationStateObserver.State
    ): UpdateNotificationManager.State {
        // Any observer state other than HasUpdates clears the notification.
        if (state !is UpdateNotificationStateObserver.State.HasUpdates) {
            return UpdateNotificationManager.State.Inactive
        }

        // Keep following the reader already shown, otherwise take the first one
        val notification = when(current) {
            is UpdateNotificationManager.State.Active -> {
                // If the tracked tag is gone from the list, find returns null and the first reader
                // is taken; first() throws NoSuchElementException on an empty list.
                state.notifications.find { it.tag == current.tag }
            }
            is UpdateNotificationManager.State.Inactive -> null
        } ?: state.notifications.first()

        return when (notification) {
            is UpdateNotificationState.NotUpdating -> {
                // A NotUpdating entry is not expected inside HasUpdates and raises AssertionError.
                throw AssertionError()
            }
            is UpdateNotificationState.InProgress -> {
                UpdateNotificationManager.State.Active(
                    notification.tag,
                    factory.create(NotificationFactory.Type.ReaderUpdating(notification.progress))
                )
            }
            is UpdateNotificationState.Rebooting -> {
                UpdateNotificationManager.State.Active(
                    notification.tag,
                    factory.create(NotificationFactory.Type.ReaderBooting)
                )
            }
            is UpdateNotificationState.Success -> {
                // The success notification goes straight to the manager under its own id and not
                // through the linker, and returning Inactive makes mutate unpublish the progress
                // notification.
                manager.notify(
                    -14125123,
                    factory.create(NotificationFactory.Type.UpdateSuccess)
                )

                UpdateNotificationManager.State.Inactive
            }
        }
    }

    override fun onNext(state: UpdateNotificationStateObserver.State) {
        // update passes the current state to reduce and stores what it returns.
        this.state.update {
            reduce(it, state)
        }
    }
}
