/*
 * Turns the reader's stream of low-level ReaderState values into a higher-level CardReaderState
 * held in a MutableState, and sends commands back to the reader along the way. On construction the
 * class subscribes to reader.state on the events loop, and each onNext is wrapped as a
 * StateChanged action. action() runs reduce inside state.update, and reduce hands each ReaderState
 * subtype to its own handler, which may send a display or connection command before returning the
 * next CardReaderState. The mutate callback passed to MutableState.create receives each old and
 * next pair: it detaches the observer on a disabled disconnect, schedules a reconnect on any other
 * disconnect, and reports the pair to analytics. Once the state is a disabled Disconnected, reduce
 * returns it unchanged, so later reader states and actions have no effect.
 */
package com.zalsavel.payments.android.readers.manager

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.state.StateObserver
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Platform
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.CardReaderState
import com.zalsavel.payments.android.readers.R
import com.zalsavel.payments.android.readers.ReaderSoftwareUpdateState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.Reader
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.Translations
import com.zalsavel.payments.android.readers.core.Translations.LocaleSource
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates
import com.zalsavel.payments.android.readers.storage.ReadersStorage
import com.zalsavel.payments.android.readers.update.ReaderUpdateAnalyticsReporter
import java.util.concurrent.TimeUnit

/**
 * The tag is kept inside every CardReaderState, names this reader's reconnect task and is the key
 * passed to storage.replace; info is only the starting value for the Disconnected state.
 */
internal class CardReaderStateObserverImpl(
    tag: String,
    info: CardReaderInfo,
    override val reader: Reader,
    private val storage: ReadersStorage,
    private val translations: Translations,
    private val reporter: ReaderUpdateAnalyticsReporter,
    private val eventsLoop: EventsLoop,
) : CardReaderStateObserver, StateObserver<ReaderState> {

    /**
     * Because the task name is built from the tag, for example "reconnect-task-A" for tag "A",
     * cancel and schedule in mutate touch only this reader's pending reconnect.
     */
    private val reconnectTask = "reconnect-task-${tag}"

    /**
     * The state starts as Disconnected with the constructor's tag and info, and ::mutate is given
     * the old and next state when the state changes.
     */
    override val state: MutableState<CardReaderState> =
        MutableState.create(CardReaderState.Disconnected(tag, info), ::mutate)

    init {
        // Subscribing in init means reader states begin arriving as soon as the object exists,
        // delivered on eventsLoop, the same loop that later runs the reconnect task.
        reader.state.addObserver(this, eventsLoop)
    }

    private fun onConfigured(
        current: CardReaderState,
        configured: ReaderState.Configured,
    ): CardReaderState {
        // The first matching branch picks the display message, so an update in progress wins over
        // a presented card. For example, if the status is InProgress and a card is present, only
        // SetUpdating is sent.
        when {
            configured.stats.updateStatus is ReaderUpdateStatus.InProgress -> {
                val string =
                    translations.translate(
                        LocaleSource.Account,
                        R.string.reader_display_idle_mode
                    )
                reader.command(ManagerReaderCommand.SetUpdating(string))
            }

            configured.stats.cardPresenceState.isCardPresented -> {
                val string =
                    translations.translate(
                        LocaleSource.Account,
                        R.string.reader_display_card_ok
                    )
                reader.command(ManagerReaderCommand.SetWaitingAmount(string))
            }

            else -> {
                val string =
                    translations.translate(
                        LocaleSource.Account,
                        R.string.reader_display_idle_mode
                    )
                reader.command(ManagerReaderCommand.SetReadyState(string))
            }
        }

        // Only a Connected current state is accepted: info is refreshed while battery and update
        // state are kept. Any other current state throws AssertionError inside the state update.
        return when (current) {
            is CardReaderState.Connected ->
                CardReaderState.Connected(
                    current.tag,
                    configured.info,
                    current.batteryState,
                    current.updateState,
                )

            else -> throw AssertionError("Should never happen")
        }
    }

    private fun onConfiguring(
        current: CardReaderState,
        configuring: ReaderState.Configuring,
    ): CardReaderState {
        // When already connected, the battery and update state are kept. Coming from Disconnected
        // or Sleeping, both start as Unknown until later reader states fill them in.
        return if (current is CardReaderState.Connected) {
            CardReaderState.Connected(
                current.tag,
                configuring.info,
                current.batteryState,
                current.updateState,
            )
        } else {
            CardReaderState.Connected(
                current.tag,
                configuring.info,
                ReaderBatteryState.Unknown,
                ReaderSoftwareUpdateState.Unknown,
            )
        }
    }

    private fun onDisconnected(current: CardReaderState): CardReaderState {
        // This uses the two-argument form, while onInvalid and the Destroy reduce pass true for
        // the disabled flag; mutate schedules a reconnect only when disabled is false.
        return CardReaderState.Disconnected(current.tag, current.info)
    }

    private fun onInTransaction(
        current: CardReaderState,
        transaction: ReaderState.InTransaction,
    ): CardReaderState {
        // Only a Completed transaction triggers StopTransaction; every other transaction state
        // sends no command.
        when (transaction) {
            is TransactionReaderStates.Completed -> {
                reader.command(ManagerReaderCommand.StopTransaction)
            }

            else -> Unit
        }
        // Battery state comes from the transaction stats, the update state is kept, and
        // isInTransaction is set. A current state that is not Connected throws AssertionError.
        return when (current) {
            is CardReaderState.Connected ->
                CardReaderState.Connected(
                    current.tag,
                    transaction.info,
                    transaction.stats.batteryState,
                    current.updateState,
                    isInTransaction = true,
                )

            else -> throw AssertionError("Should never happen")
        }
    }

    private fun onInvalid(
        current: CardReaderState,
        invalid: ReaderState.Invalid,
    ): CardReaderState {
        // Disconnecting with disabled set to true makes mutate remove the observer, and the guard
        // in reduce then ignores every later action.
        reader.command(ManagerReaderCommand.Disconnect)
        return CardReaderState.Disconnected(current.tag, current.info, true)
    }

    private fun onNotConfigured(
        current: CardReaderState,
        configured: ReaderState.NotConfigured,
    ): CardReaderState {
        // The newly reported info is stored under this tag, but the CardReaderState is returned
        // unchanged.
        storage.replace(current.tag, configured.info)
        return current
    }

    private fun onReady(current: CardReaderState, ready: ReaderState.Ready): CardReaderState {
        // The display changes only when a card is present. The returned state marks the software
        // as UpToDate, replacing any earlier update state, and does not pass isInTransaction.
        if (ready.stats.cardPresenceState.isCardPresented) {
            val string = translations.translate(
                LocaleSource.Account,
                R.string.reader_display_card_ok
            )
            reader.command(ManagerReaderCommand.SetWaitingAmount(string))
        }
        return CardReaderState.Connected(
            current.tag,
            ready.info,
            ready.stats.batteryState,
            updateState = ReaderSoftwareUpdateState.UpToDate,
        )
    }

    private fun onSleeping(current: CardReaderState): CardReaderState {
        // Sleeping is not Disconnected, so mutate schedules no reconnect for it.
        return CardReaderState.Sleeping(current.tag, current.info)
    }

    private fun onUnknown(current: CardReaderState): CardReaderState {
        // The reader is asked for its info, and the current state is kept until a more specific
        // ReaderState arrives through onNext.
        reader.command(ManagerReaderCommand.GetInfo)
        return current
    }

    private fun onUpdateFailed(
        current: CardReaderState,
        failed: UpdateReaderStates.Failed,
    ): CardReaderState {
        // The failure keeps the error together with the time since boot from Platform.clock, so
        // the failure moment is measured on the device's boot clock.
        return CardReaderState.Connected(
            tag = current.tag,
            info = failed.info,
            batteryState = failed.stats.batteryState,
            updateState =
                ReaderSoftwareUpdateState.Failed(
                    failed.error,
                    Platform.clock.timeSinceBoot,
                ),
        )
    }

    private fun onUpdateReboot(
        current: CardReaderState,
        rebooting: UpdateReaderStates.Rebooting,
    ): CardReaderState {
        // Only the time since boot is recorded for the reboot phase, and battery state comes from
        // the rebooting stats.
        return CardReaderState.Connected(
            tag = current.tag,
            info = rebooting.info,
            batteryState = rebooting.stats.batteryState,
            updateState =
                ReaderSoftwareUpdateState.Rebooting(Platform.clock.timeSinceBoot),
        )
    }

    private fun onUpdateStarted(
        current: CardReaderState,
        started: UpdateReaderStates.Started,
    ): CardReaderState {
        val status = started.stats.updateStatus
        // A Started state must carry an InProgress status, otherwise AssertionError is thrown. Its
        // progress value is copied into the update state together with the current time since
        // boot.
        if (status !is ReaderUpdateStatus.InProgress) throw AssertionError()
        val progress = status.progress
        return CardReaderState.Connected(
            tag = current.tag,
            info = started.info,
            batteryState = started.stats.batteryState,
            updateState =
                ReaderSoftwareUpdateState.InProgress(progress, Platform.clock.timeSinceBoot),
        )
    }

    private fun onWaitingForAmount(
        current: CardReaderState,
        amount: ReaderState.WaitingForAmount,
    ): CardReaderState {
        // This works the opposite way to onReady: if the card is removed while the reader waits
        // for an amount, the display returns to the idle ready message.
        if (!amount.stats.cardPresenceState.isCardPresented) {
            val string =
                translations.translate(
                    LocaleSource.Account,
                    R.string.reader_display_idle_mode
                )
            reader.command(ManagerReaderCommand.SetReadyState(string))
        }
        return CardReaderState.Connected(
            current.tag,
            amount.info,
            amount.stats.batteryState,
            updateState = ReaderSoftwareUpdateState.UpToDate,
        )
    }

    private fun reduce(
        current: CardReaderState,
        destroy: CardReaderStateObserver.Action.Destroy,
    ): CardReaderState {
        // Destroy ends the reader the same way as Invalid: a disconnect command and a disabled
        // Disconnected state, which blocks reconnects.
        reader.command(ManagerReaderCommand.Disconnect)
        return CardReaderState.Disconnected(current.tag, current.info, true)
    }

    override fun action(action: CardReaderStateObserver.Action) {
        // The new state is whatever reduce returns for the current state, and any commands the
        // handlers send are issued during this update.
        state.update { current -> reduce(current, action) }
    }

    internal fun mutate(old: CardReaderState, next: CardReaderState) {
        // A disabled disconnect detaches from reader.state and schedules nothing. For any other
        // disconnect, cancelling first means several disconnects within one second leave only one
        // pending reconnect.
        if (next is CardReaderState.Disconnected) {
            if (next.disabled) {
                reader.state.removeObserver(this)
            } else {
                // Try to reconnect a second after an unexpected disconnect
                eventsLoop.cancel(reconnectTask)
                eventsLoop.schedule(reconnectTask, 1, TimeUnit.SECONDS) {
                    action(CardReaderStateObserver.Action.Reconnect)
                }
            }
        }

        // Every old and next pair reaches the analytics reporter, disconnects included.
        reporter.report(old, next)
    }

    internal fun reduce(
        current: CardReaderState,
        action: CardReaderStateObserver.Action
    ): CardReaderState {
        // A disabled Disconnected state is final: every action, including Reconnect, is ignored.
        if (current is CardReaderState.Disconnected && current.disabled) return current

        return when (action) {
            is CardReaderStateObserver.Action.StateChanged -> reduce(current, action)
            is CardReaderStateObserver.Action.Destroy -> reduce(current, action)
            is CardReaderStateObserver.Action.Reconnect -> reduce(current, action)
        }
    }

    override fun onNext(state: ReaderState) {
        // Every reader state goes through the same action path as external actions, so it passes
        // the disabled guard in reduce.
        action(CardReaderStateObserver.Action.StateChanged(state))
    }

    private fun reduce(
        current: CardReaderState,
        reconnect: CardReaderStateObserver.Action.Reconnect
    ): CardReaderState =
        when (current) {
            is CardReaderState.Disconnected -> {
                // The reconnect acts only if the state is still Disconnected when the task runs.
                // The state itself does not change here; the result of the connection arrives
                // later through onNext.
                reader.command(ManagerReaderCommand.Connect)
                current
            }

            else -> current
        }

    private fun reduce(
        current: CardReaderState,
        changed: CardReaderStateObserver.Action.StateChanged
    ): CardReaderState {
        // The local name reader shadows the Reader field, so within this method it refers to the
        // incoming ReaderState, while the handlers still use the field.
        val reader = changed.state
        var updated = current
        when (reader) {
            is ReaderState.Initial,
            is ReaderState.Disconnected -> {
                // Initial is handled the same way as Disconnected, so a fresh reader state also
                // leads to a reconnect being scheduled.
                updated = onDisconnected(current)
            }

            is ReaderState.Sleeping -> {
                updated = onSleeping(current)
            }

            is ReaderState.Unknown -> {
                updated = onUnknown(current)
            }

            is ReaderState.NotConfigured -> {
                updated = onNotConfigured(current, reader)
            }

            is ReaderState.Configuring -> {
                updated = onConfiguring(current, reader)
            }

            is ReaderState.Configured -> {
                updated = onConfigured(current, reader)
            }

            is ReaderState.Ready -> {
                updated = onReady(current, reader)
            }

            is ReaderState.WaitingForAmount -> {
                updated = onWaitingForAmount(current, reader)
            }

            is UpdateReaderStates.Started -> {
                updated = onUpdateStarted(current, reader)
            }

            is UpdateReaderStates.Failed -> {
                updated = onUpdateFailed(current, reader)
            }

            is UpdateReaderStates.Rebooting -> {
                updated = onUpdateReboot(current, reader)
            }

            is ReaderState.InTransaction -> {
                updated = onInTransaction(current, reader)
            }

            is ReaderState.Invalid -> {
                updated = onInvalid(current, reader)
            }
        }

        return updated
    }
}
