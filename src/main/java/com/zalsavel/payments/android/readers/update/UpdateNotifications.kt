/*
 * Types for showing a reader's software update as Android notifications.
 * UpdateNotificationManager.invoke builds an implementation from the given factory, a
 * notification-manager wrapper, a service linker that binds through the application context, and a
 * state observer over the readers manager, all on the main events loop. NotificationFactory
 * returns NotificationBuilder lambdas, so a Notification is built only when one is posted. The
 * linker takes all of its input as Action values: Publish and Unpublish for notifications,
 * Connected and Disconnected for the bound service's link.
 */
package com.zalsavel.payments.android.readers.update

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.R
import com.zalsavel.payments.android.readers.manager.ReadersManager

/**
 * The update notification of one reader.
 */
sealed class UpdateNotificationState(val tag: String) {
    class NotUpdating(tag: String) : UpdateNotificationState(tag)
    /**
     * The factory's progress bar has a maximum of 100, so a progress value shown through it reads
     * as a percentage.
     */
    class InProgress(tag: String, val progress: Int) : UpdateNotificationState(tag)
    class Rebooting(tag: String) : UpdateNotificationState(tag)
    class Success(tag: String) : UpdateNotificationState(tag)
}

interface UpdateNotificationStateObserver {
    val state: com.zalsavel.android.commons.state.State<State>

    sealed class State {
        object Empty : State()
        // Holds one entry per reader, each entry carrying its reader's tag.
        class HasUpdates(val notifications: List<UpdateNotificationState>) : State()
    }
}

/**
 * Shows an ongoing notification while a reader updates its software, and a last one when it is
 * done.
 */
interface UpdateNotificationManager {
    val state: com.zalsavel.android.commons.state.State<State>

    sealed class State {
        object Inactive : State()
        // tag names the reader whose notification is currently shown.
        class Active(val tag: String, val notification: NotificationBuilder) : State()
    }

    companion object {
        operator fun invoke(context: Context, readersManager: ReadersManager, factory: NotificationFactory): UpdateNotificationManager {
            // The same main loop is handed to the linker, the state observer and the manager.
            val eventsLoop = EventsLoop.main
            return UpdateNotificationManagerImpl(
                factory,
                NotificationManagerWrapper.create(context),
                UpdateNotificationServiceLinkerImpl(ContextWrapper.create(context), eventsLoop),
                UpdateNotificationStateObserverImpl(readersManager, eventsLoop),
                eventsLoop
            )
        }
    }
}

/**
 * Building is deferred until build() is called, so each call produces a new Notification.
 */
fun interface NotificationBuilder {
    fun build(): Notification
}

interface NotificationFactory {
    sealed class Type {
        class ReaderUpdating(val progress: Int) : Type()
        object ReaderBooting : Type()
        object UpdateSuccess : Type()
    }

    fun create(type: Type): NotificationBuilder

    companion object {
        const val CHANNEL_ID = "zalsavel-reader-update"

        fun create(context: Context): NotificationFactory = object : NotificationFactory {
            // On Android O and later, every build call creates the channel again. Creating a
            // channel that already exists does not reset the user's settings for it.
            override fun create(type: Type) = NotificationBuilder {
                val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    context.getSystemService(NotificationManager::class.java)?.createNotificationChannel(
                        NotificationChannel(
                            CHANNEL_ID,
                            context.getString(R.string.reader_update_notification_channel),
                            NotificationManager.IMPORTANCE_LOW
                        )
                    )
                    Notification.Builder(context, CHANNEL_ID)
                } else {
                    // Below Android O, channels do not exist, so the channel-less constructor is
                    // the only option.
                    @Suppress("DEPRECATION")
                    Notification.Builder(context)
                }
                builder.setContentTitle(context.getString(R.string.reader_update_notification_title))
                // Example: ReaderUpdating(42) shows a bar at 42 of 100. Rebooting shows an
                // indeterminate bar. Both are ongoing, so the user cannot swipe them away. Success
                // is not ongoing and disappears when tapped.
                when (type) {
                    is Type.ReaderUpdating -> builder
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentText(context.getString(R.string.reader_update_notification_progress, type.progress))
                        .setProgress(100, type.progress, false)
                        .setOngoing(true)
                    is Type.ReaderBooting -> builder
                        .setSmallIcon(android.R.drawable.stat_sys_download)
                        .setContentText(context.getString(R.string.reader_update_notification_rebooting))
                        .setProgress(0, 0, true)
                        .setOngoing(true)
                    is Type.UpdateSuccess -> builder
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentText(context.getString(R.string.reader_update_notification_success))
                        .setAutoCancel(true)
                }
                builder.build()
            }
        }
    }
}

interface NotificationManagerWrapper {
    fun notify(id: Int, builder: NotificationBuilder)

    companion object {
        fun create(context: Context): NotificationManagerWrapper = object : NotificationManagerWrapper {
            // Posting again with the same id replaces the notification already shown under that
            // id.
            override fun notify(id: Int, builder: NotificationBuilder) {
                (context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).notify(id, builder.build())
            }
        }
    }
}

/**
 * Binds the update notification service.
 */
interface ContextWrapper {
    fun bindService(connection: ServiceConnection)
    fun unbindService(connection: ServiceConnection)

    companion object {
        fun create(context: Context): ContextWrapper = object : ContextWrapper {
            // Binding through the application context keeps the binding independent of any
            // activity's lifetime.
            private val appContext = context.applicationContext ?: context

            override fun bindService(connection: ServiceConnection) {
                // BIND_AUTO_CREATE starts the service if it is not already running.
                appContext.bindService(Intent(appContext, UpdateNotificationService::class.java), connection, Context.BIND_AUTO_CREATE)
            }

            override fun unbindService(connection: ServiceConnection) {
                // Android throws IllegalArgumentException when the connection passed here is not
                // currently bound.
                appContext.unbindService(connection)
            }
        }
    }
}

interface UpdateNotificationServiceLinker {
    fun action(action: Action)

    sealed class Action {
        class Publish(val notification: NotificationBuilder) : Action()
        object Unpublish : Action()
        // Carries the link that the bound service hands back once it is connected.
        class Connected(val link: UpdateNotificationServiceLink) : Action()
        object Disconnected : Action()
    }
}

/**
 * What the bound service offers: showing the given notification in the foreground.
 */
interface UpdateNotificationServiceLink {
    fun bindNotification(builder: NotificationBuilder)
}
