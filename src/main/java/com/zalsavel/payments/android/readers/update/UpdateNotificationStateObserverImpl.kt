/*
 * Turns each ReadersManager state into per-reader update notifications published through the state
 * field. onNext runs on the events loop and hands the stored value and the new manager state to
 * reduce. onStateChanged pairs every reader with its earlier notification of the same tag and
 * steps it through the reduce overload for that notification kind. Readers that end up NotUpdating
 * are dropped, so HasUpdates only holds InProgress, Rebooting and Success entries, and Empty means
 * none.
 */
package com.zalsavel.payments.android.readers.update

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.ReaderSoftwareUpdateState
import com.zalsavel.payments.android.readers.manager.ReadersManager
import kotlin.math.ceil

internal class UpdateNotificationStateObserverImpl(
    readersManager: ReadersManager,
    eventsLoop: EventsLoop,
) : UpdateNotificationStateObserver, StateObserver<ReadersManager.State> {

    /*
      Initial - NotUpdating
      NotUpdating + UpToDate or UnknownState -> NotUpdating
      NotUpdating + InProgress -> InProgress
      NotUpdating + Rebooting -> Rebooting
      InProgress + *Progress* -> InProgress
      InProgress + Rebooting -> Rebooting
      InProgress + Failed -> InProgress (0%)
      Rebooting + UpToDate -> Success
      Rebooting + UnknownState -> NotUpdating
      Rebooting + *Progress* -> InProgress
      Success -> NotUpdating
    */
    override val state: MutableState<UpdateNotificationStateObserver.State> =
        MutableState.create(UpdateNotificationStateObserver.State.Empty)

    /**
     * Subscribing in the constructor means manager changes start arriving on eventsLoop as soon as
     * the object exists; readersManager and eventsLoop are not kept as fields.
     */
    init {
        readersManager.state.addObserver(this, eventsLoop)
    }

    /**
     * A reader with no previous entry, whether new or dropped earlier for being NotUpdating,
     * starts from NotUpdating. Entries whose tag is no longer among the readers vanish, because
     * only the readers list is iterated.
     */
    private fun onStateChanged(
        current: List<UpdateNotificationState>,
        states: List<CardReaderState>,
    ): UpdateNotificationStateObserver.State {
        return states.asSequence().map { state ->
            val previous = current.firstOrNull { it.tag == state.tag }
                ?: UpdateNotificationState.NotUpdating(state.tag)
            reduce(previous, state)
        }.filter { it !is UpdateNotificationState.NotUpdating }.toList().run {
            if (isEmpty()) UpdateNotificationStateObserver.State.Empty
            else UpdateNotificationStateObserver.State.HasUpdates(this)
        }
    }

    private fun reduce(
        current: UpdateNotificationState,
        cardReaderState: CardReaderState,
    ): UpdateNotificationState {
        // A reader that is not Connected resets to NotUpdating whatever its previous state, so a
        // disconnect during an update drops its notification.
        if (cardReaderState !is CardReaderState.Connected) {
            return UpdateNotificationState.NotUpdating(current.tag)
        }

        // Dispatches to the overload for the concrete previous kind; the when has no else branch,
        // so adding a notification kind requires a matching overload here.
        return when (current) {
            is UpdateNotificationState.NotUpdating -> reduce(current, cardReaderState.updateState)
            is UpdateNotificationState.InProgress -> reduce(current, cardReaderState.updateState)
            is UpdateNotificationState.Rebooting -> reduce(current, cardReaderState.updateState)
            is UpdateNotificationState.Success -> reduce(current, cardReaderState.updateState)
        }

    }


    /**
    Initial - NotUpdating
    NotUpdating + UpToDate or UnknownState -> NotUpdating
    NotUpdating + InProgress -> InProgress
    NotUpdating + Rebooting -> Rebooting
     */
    private fun reduce(
        current: UpdateNotificationState.NotUpdating,
        updateState: ReaderSoftwareUpdateState,
    ): UpdateNotificationState {
        // Besides the transitions listed above, Failed from NotUpdating also shows as InProgress
        // at 0. Progress is rounded up, so 42.1 becomes 43 and 42.0 stays 42.
        return when (updateState) {
            is ReaderSoftwareUpdateState.Unknown, is ReaderSoftwareUpdateState.UpToDate -> current
            is ReaderSoftwareUpdateState.InProgress -> UpdateNotificationState.InProgress(
                current.tag,
                progress = ceil(updateState.progress).toInt()
            )

            is ReaderSoftwareUpdateState.Failed -> UpdateNotificationState.InProgress(current.tag,
                progress = 0
            )

            is ReaderSoftwareUpdateState.Rebooting -> UpdateNotificationState.Rebooting(current.tag)
        }
    }

    /**
    InProgress + *Progress* -> InProgress
    InProgress + Rebooting -> Rebooting
    InProgress + Failed -> InProgress (0%)
     */
    private fun reduce(
        current: UpdateNotificationState.InProgress,
        updateState: ReaderSoftwareUpdateState,
    ): UpdateNotificationState {
        // Unknown or UpToDate while in progress ends the notification as NotUpdating; Success can
        // only be reached through Rebooting.
        return when (updateState) {
            is ReaderSoftwareUpdateState.Unknown -> UpdateNotificationState.NotUpdating(current.tag)
            is ReaderSoftwareUpdateState.UpToDate -> UpdateNotificationState.NotUpdating(current.tag)
            is ReaderSoftwareUpdateState.InProgress -> UpdateNotificationState.InProgress(current.tag,
                progress = ceil(updateState.progress).toInt())

            is ReaderSoftwareUpdateState.Failed -> UpdateNotificationState.InProgress(current.tag,
                progress = 0)

            is ReaderSoftwareUpdateState.Rebooting -> UpdateNotificationState.Rebooting(current.tag)
        }
    }

    /**
    Rebooting + UpToDate -> Success
    Rebooting + UnknownState -> NotUpdating
    Rebooting + *Progress* -> InProgress
     */
    private fun reduce(
        current: UpdateNotificationState.Rebooting,
        updateState: ReaderSoftwareUpdateState,
    ): UpdateNotificationState {
        // Repeated Rebooting keeps the same instance; Failed after a reboot goes back to
        // InProgress at 0.
        return when (updateState) {
            is ReaderSoftwareUpdateState.Unknown -> UpdateNotificationState.NotUpdating(current.tag)
            is ReaderSoftwareUpdateState.UpToDate -> UpdateNotificationState.Success(current.tag)
            is ReaderSoftwareUpdateState.InProgress -> UpdateNotificationState.InProgress(current.tag,
                ceil(updateState.progress).toInt())

            is ReaderSoftwareUpdateState.Failed -> UpdateNotificationState.InProgress(current.tag,
                progress = 0)

            is ReaderSoftwareUpdateState.Rebooting -> current
        }
    }

    /**
    Success -> NotUpdating
     */
    private fun reduce(
        current: UpdateNotificationState.Success,
        updateState: ReaderSoftwareUpdateState,
    ): UpdateNotificationState {
        // The update state is ignored, so Success is shown once and then falls back to
        // NotUpdating.
        return UpdateNotificationState.NotUpdating(current.tag)
    }

    /**
     * Any manager state other than HasReaders clears every notification at once.
     */
    internal fun reduce(
        current: UpdateNotificationStateObserver.State,
        state: ReadersManager.State,
    ): UpdateNotificationStateObserver.State {
        if (state !is ReadersManager.State.HasReaders) {
            return UpdateNotificationStateObserver.State.Empty
        }

        return when (current) {
            is UpdateNotificationStateObserver.State.Empty -> onStateChanged(
                emptyList(),
                state.readers
            )

            is UpdateNotificationStateObserver.State.HasUpdates -> onStateChanged(current.notifications,
                state.readers)
        }
    }

    override fun onNext(state: ReadersManager.State) {
        // The stored value is passed to reduce as it, so transitions depend on the previously
        // published state and not only on the new manager state.
        this.state.update { reduce(it, state) }
    }
}
