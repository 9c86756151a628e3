/*
 * Drives a Datecs reader: each command and each transport event is reduced to a new ReaderState
 * inside state.update, and the reduction may also queue frames for the reader. Queued requests go
 * out one at a time, each built with the next sequence number when sent. A request goes only while
 * the transport has reported itself idle and no earlier request awaits its answer. Replies come
 * back through onLinkReceived as a Response to the request in flight or as an Event, both reduced
 * like commands. The reader's info and stats live in fields that each new state copies.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.commons.state.MutableState
import com.zalsavel.android.commons.thread.EventsLoop
import com.zalsavel.android.commons.util.Log
import com.zalsavel.payments.android.payment.GratuityManager
import com.zalsavel.payments.android.payment.InstallmentManager
import com.zalsavel.payments.android.payment.PaymentCanceledMessageCommand
import com.zalsavel.payments.android.payment.PaymentMethod
import com.zalsavel.payments.android.payment.RemoveCardCommand
import com.zalsavel.payments.android.payment.ThankYouMessageCommand
import com.zalsavel.payments.android.payment.TransactionApprovedMessageCommand
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionAuthorizerReaderCommand
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionReaderCommands
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsDescriptorsFetcherCommands
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsTransactionsInitializer
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.CardPresenceState
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderBatteryState
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import com.zalsavel.payments.android.readers.manager.ManagerReaderCommand
import com.zalsavel.payments.android.readers.storage.ChannelEncryption
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CANCEL_TX
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CARD_INSERTED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CARD_REMOVED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CARD_SWIPED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CHARGING_STARTED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CHARGING_STOPPED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_CTLS_CARD_READ
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_DISPLAY_TEXT
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_ONLINE_AUTH_REQUIRED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.COMMAND_TRANSACTION_COMPLETED
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CommandBuilder
import com.zalsavel.payments.android.readers.vendors.datecs.crone.CroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.buildDisplayTextPayload
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toCroneCommand
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toDeviceInfo
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toGratuityAmount
import com.zalsavel.payments.android.readers.vendors.datecs.crone.toPaymentMethod
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsSoftwareUpdater
import com.zalsavel.payments.android.readers.vendors.datecs.update.DatecsUpdateDescriptorsFetcher
import java.util.ArrayDeque

/**
 * The state machine all Datecs readers share: connecting, reading the device info, the
 * configuration and software update steps, and the card and battery events. The models differ in
 * their transport only, which they drive through connectLink, disconnectLink and send, and report
 * back through onLinkIdle and onLink.
 *
 * Everything runs on the readers loop: commands are posted to it and the transports are observed
 * on it.
 */
abstract class DatecsReaderBase internal constructor(
    protected val tag: String,
    initialInfo: CardReaderInfo,
    protected val loop: EventsLoop
) : DatecsReader {
    protected val logger: Log = Log.get("DatecsReader").get(tag)

    /**
     * Subclasses supply the state; command and onLink change it only through update with a reduce
     * function.
     */
    abstract override val state: MutableState<ReaderState>

    /**
     * The info the reader last told, or the stored one before.
     */
    private var info: CardReaderInfo = initialInfo
    /**
     * Starts all unknown. The battery comes from Info answers and charging events, card presence
     * from card events, and the update status only through withStatus.
     */
    private var stats = CardReaderStats(ReaderBatteryState.Unknown, CardPresenceState.Unknown, ReaderUpdateStatus.Unknown)

    /**
     * The kind decides what a request's answer or failure does: Display and UpdateFinalize answers
     * change nothing, and failed Display, UpdateFinalize and Transaction requests are ignored.
     */
    internal enum class Kind { Info, Display, Config, UpdateDescriptor, UpdateCommand, UpdateFinalize, Transaction }

    /**
     * build gets its sequence number only when the request is sent; frame keeps the built frame,
     * which onLinkReceived compares by identity.
     */
    internal class Request(val kind: Kind, val hasResponse: Boolean, val build: (Short) -> CroneCommand) {
        var frame: CroneCommand? = null
        override fun toString() = "Request($kind)"
    }

    internal sealed class LinkEvent {
        /** The data link is up and ready for requests. */
        object Up : LinkEvent()
        /** The data link is up but waits for the channel key. */
        object NeedsKey : LinkEvent()
        object Down : LinkEvent()
        /** The reader refused us: it is not paired (any more). */
        object Invalid : LinkEvent()
        /**
         * The challenge is kept in SleepingState and passed on to WakingUpState for the wake-up
         * sequence.
         */
        class Asleep(val challenge: ByteArray?) : LinkEvent()
        object FallingAsleep : LinkEvent()
        class Response(val request: Request, val response: CroneCommand) : LinkEvent()
        class Event(val frame: CroneCommand) : LinkEvent()
        class Failed(val request: Request) : LinkEvent()

        override fun toString(): String = javaClass.simpleName
    }

    /**
     * Requests not sent yet, oldest first.
     */
    private val outbox = ArrayDeque<Request>()
    /**
     * The request sent last while its answer is awaited; a request sent without an answer stays
     * here until the next onLinkIdle.
     */
    private var inFlight: Request? = null
    /**
     * Set only by onLinkIdle and cleared by each send, so nothing goes out before the transport
     * says it can take a frame.
     */
    private var isLinkIdle = false
    /**
     * The sequence number used last; 0 before the first request.
     */
    private var sequence = 0

    /**
     * The reader's transaction-completed frame, once it sent one while running the backend's
     * commands; kept aside so the batch is not run again.
     */
    private var completed: CroneCommand? = null

    /**
     * Transport operations of each model: the link is opened and closed from onTransition, frames
     * are sent from pump, and key and wake-up data are passed on from reduceDatecs.
     */
    protected abstract fun connectLink()
    protected abstract fun disconnectLink()
    protected abstract fun send(command: CroneCommand, hasResponse: Boolean)
    /**
     * These two do nothing by default, for transports without a channel key or wake-up step.
     */
    protected open fun encryptLink(encryption: ChannelEncryption) = Unit
    protected open fun wakeLink(data: ByteArray) = Unit

    /**
     * Callable from any thread; the reduction, and any frames it queues, run later on the loop.
     */
    override fun command(command: ReaderCommand) {
        loop.post {
            state.update { current ->
                reduce(current, command).also { logger.d("State: $current -> $it Command: $command") }
            }
        }
    }

    /**
     * Called on the loop by the transport observer.
     */
    internal fun onLink(event: LinkEvent) {
        // A link that is down, refused or asleep loses its queued and in-flight requests without
        // Failed events, even when the state ignores the event. Nothing is sent until the
        // transport calls onLinkIdle again.
        if (event is LinkEvent.Down || event is LinkEvent.Invalid || event is LinkEvent.Asleep) {
            outbox.clear()
            inFlight = null
            isLinkIdle = false
        }
        state.update { current ->
            reduce(current, event).also { logger.d("State: $current -> $it Link: $event") }
        }
    }

    /**
     * The transport can take a request. A request without an answer is done once it is sent.
     */
    protected fun onLinkIdle() {
        // Only the UpdateFinalize request is queued without an answer. Any other request stays in
        // flight, holding back pump, until onLinkReceived or onLinkRequestFailed clears it.
        if (inFlight?.hasResponse == false) inFlight = null
        isLinkIdle = true
        pump()
    }

    /**
     * Sorts what the transport received: the answer to the request in flight, or an event.
     */
    protected fun onLinkReceived(request: CroneCommand?, response: CroneCommand) {
        val pending = inFlight
        // An answer counts only if the transport names the very frame in flight and the sequences
        // agree, so a late answer to an earlier request is not taken for the current one. Example:
        // with sequence 7 in flight, a reply to that frame with sequence 7 becomes a Response. A
        // frame that is neither that answer nor an event is dropped.
        if (request != null && pending != null && request === pending.frame && request.sequence == response.sequence) {
            inFlight = null
            onLink(LinkEvent.Response(pending, response))
        } else if (response.isEvent) {
            onLink(LinkEvent.Event(response))
        }
    }

    protected fun onLinkRequestFailed() {
        // A failure with nothing in flight is ignored; otherwise the request leaves flight before
        // its Failed event is reduced.
        val pending = inFlight ?: return
        inFlight = null
        onLink(LinkEvent.Failed(pending))
    }

    private fun enqueue(request: Request) {
        outbox.add(request)
        pump()
    }

    /**
     * Both overloads expect an answer unless told otherwise, and each turns the command into a
     * frame only when it is sent.
     */
    private fun enqueue(kind: Kind, command: ReaderCommand) =
        enqueue(Request(kind, true) { seq -> command.toCroneCommand(seq) })

    private fun enqueue(kind: Kind, builder: ParametrisedCommand.Builder, hasResponse: Boolean = true) =
        enqueue(Request(kind, hasResponse) { seq -> builder.toCroneCommand(seq) })

    /**
     * Queued as Display, so its answer and its failure leave the state as it is.
     */
    private fun display(message: String) =
        enqueue(Request(Kind.Display, true) { seq ->
            CommandBuilder(seq, COMMAND_DISPLAY_TEXT).data(buildDisplayTextPayload(message)).build()
        })

    /**
     * Ends the payment the reader runs. Its answer carries nothing a payment step reads, as a
     * display's does not, so one that comes after the payment ended is not taken by the next.
     */
    private fun cancelOnReader() = enqueue(Request(Kind.Display, true) { seq -> CommandBuilder(seq, COMMAND_CANCEL_TX).build() })

    private fun pump() {
        // Sends at most one request. A request still waiting for its answer, or a transport not
        // yet idle, holds back the queue.
        if (!isLinkIdle || inFlight != null) return
        val next = outbox.poll() ?: return
        // Sequences run from 1 to 255; 0 marks the reader's events.
        sequence = sequence % 255 + 1
        // Built with the sequence just taken. After 254 comes 255, and after 255 the counter wraps
        // to 1, since 255 % 255 + 1 = 1.
        val frame = next.build(sequence.toShort())
        next.frame = frame
        inFlight = next
        isLinkIdle = false
        send(frame, next.hasResponse)
    }

    /**
     * The side effects of a transition that are the same for all models.
     */
    protected fun onTransition(from: ReaderState, to: ReaderState) {
        // The link opens only when leaving a disconnected, initial or UpdateApplying state, the
        // last being the reconnect after a software update. A ConnectingState reached from
        // anywhere else opens nothing.
        if (to is ConnectingState && (from is DisconnectedState || from is InitialState || from is UpdateApplyingState)) {
            connectLink()
        }
        // disconnectLink runs once on entering Disconnecting or Invalid, and not again when moving
        // between the two.
        if ((to is DisconnectingState || to is InvalidState) && from !is DisconnectingState && from !is InvalidState) {
            disconnectLink()
        }
    }

    /**
     * An update starts only when the configuration calls it Necessary and holds the software
     * update block; otherwise the reader counts as up to date.
     */
    private fun needsUpdate(configuration: ReaderConfiguration) =
        configuration.softwareUpdate == ReaderSoftwareUpdate.Necessary &&
            configuration.namedCommands.containsKey(DatecsUpdateDescriptorsFetcher.SOFTWARE_UPDATE)

    /**
     * Stores the new status in stats and returns the copy, so the new state and all later ones
     * carry it.
     */
    private fun withStatus(status: ReaderUpdateStatus) = stats.copy(updateStatus = status).also { stats = it }

    /**
     * Sends each command family to its reducer, and the first matching branch wins. WakeUp turns a
     * SleepingState into WakingUpState with the challenge it held; anything else is logged and
     * left.
     */
    internal fun reduce(current: ReaderState, command: ReaderCommand): ReaderState = when (command) {
        is ManagerReaderCommand -> reduceManager(current, command)
        is ReaderConfigurator.Command -> reduceConfigurator(current, command)
        is DatecsUpdateDescriptorsFetcher.Command -> reduceDescriptors(current, command)
        is DatecsSoftwareUpdater.Command -> reduceUpdater(current, command)
        is DatecsReaderCommand -> reduceDatecs(current, command)
        is TransactionReaderCommands, is GratuityManager.Command, is InstallmentManager.Command, is DatecsDescriptorsFetcherCommands,
        is DatecsTransactionsInitializer.Command, is TransactionAuthorizerReaderCommand, is TransactionApprovedMessageCommand,
        is RemoveCardCommand, is ThankYouMessageCommand, is PaymentCanceledMessageCommand -> reduceTransaction(current, command)
        is ReaderCommand.WakeUp -> if (current is SleepingState) WakingUpState(current.challenge) else current
        else -> current.also { logger.w("Unsupported command $command in $current") }
    }

    /**
     * Connect works only from a disconnected or initial state, and Disconnect from any state but
     * those and Invalid. SetUpdating only shows its message in a connected state. StopTransaction
     * takes any configured in-transaction state to Ready without telling the reader.
     */
    private fun reduceManager(current: ReaderState, command: ManagerReaderCommand): ReaderState = when (command) {
        is ManagerReaderCommand.Connect ->
            if (current is DisconnectedState || current is InitialState) ConnectingState() else current
        is ManagerReaderCommand.Disconnect ->
            if (current is DisconnectedState || current is InitialState || current is InvalidState) current else DisconnectingState()
        is ManagerReaderCommand.GetInfo -> current.also {
            // The info is asked only in UnknownState, reached when the link comes up, or in a
            // connected state; its answer is read in onResponse.
            if (current is UnknownState || current is ConnectedState) enqueue(Kind.Info, command)
        }
        is ManagerReaderCommand.SetReadyState -> when (current) {
            is ConfiguredState, is WaitingForAmountState, is ReadyState -> {
                // The message is queued before the new state is made, and going ready or waiting
                // for the amount marks the software up to date.
                display(command.message)
                ReadyState(info, withStatus(ReaderUpdateStatus.UpToDate), (current as ConfiguredReaderState).configuration)
            }
            else -> current
        }
        is ManagerReaderCommand.SetWaitingAmount -> when (current) {
            is ConfiguredState, is ReadyState, is WaitingForAmountState -> {
                display(command.message)
                WaitingForAmountState(info, withStatus(ReaderUpdateStatus.UpToDate), (current as ConfiguredReaderState).configuration)
            }
            else -> current
        }
        is ManagerReaderCommand.SetUpdating -> current.also { if (current is ConnectedState) display(command.message) }
        is ManagerReaderCommand.StopTransaction -> when (current) {
            is ConfiguredReaderState -> if (current is ReaderState.InTransaction) ReadyState(info, stats, current.configuration) else current
            else -> current
        }
    }

    private fun reduceConfigurator(current: ReaderState, command: ReaderConfigurator.Command): ReaderState = when (command) {
        is ReaderConfigurator.Command.Start -> if (current is NotConfiguredState) {
            display(command.message)
            ConfigStartedState(info, stats, command.context)
        } else current
        is ReaderConfigurator.Command.Batch -> when (current) {
            is ConfigStartedState -> ConfigBatchState(info, stats, current.configurationContext, command.commands, emptyList(), command.context)
            is ConfigBatchResultState -> ConfigBatchState(info, stats, current.configurationContext, command.commands, emptyList(), command.context)
            else -> current
        }
        is ReaderConfigurator.Command.BatchCommand -> current.also {
            // Batch commands are queued only in ConfigBatchState. Each answer is appended to the
            // batch results in onResponse, and a new Batch command starts again with empty
            // results.
            if (current is ConfigBatchState) enqueue(Kind.Config, command.command)
        }
        is ReaderConfigurator.Command.BatchResult -> if (current is ConfigBatchState) {
            ConfigBatchResultState(info, stats, current.configurationContext, command.results, command.context)
        } else current
        is ReaderConfigurator.Command.FinishCommunication -> if (current is ReaderConfigurator.State) {
            // Allowed from any configurator state, keeping its configuration context.
            ConfigFinishedState(info, stats, current.configurationContext, command.namedCommands, command.softwareUpdate, command.pinByPassSupport)
        } else current
        is ReaderConfigurator.Command.SetDone -> if (current is ReaderConfigurator.State) {
            val configuration = command.configuration
            if (needsUpdate(configuration)) {
                // getValue cannot fail here, since needsUpdate checked the key.
                val block = configuration.namedCommands.getValue(DatecsUpdateDescriptorsFetcher.SOFTWARE_UPDATE)
                // The update begins by running the block's commands to collect the reader's
                // descriptors, with the status reset to Unknown.
                UpdateFetchingDescriptorsState(info, withStatus(ReaderUpdateStatus.Unknown), configuration, block.commands, emptyList())
            } else {
                ConfiguredState(info, withStatus(ReaderUpdateStatus.UpToDate), configuration)
            }
        } else current
        is ReaderConfigurator.Command.SetFailed -> if (current is ReaderConfigurator.State) {
            display(command.message)
            ConfigFailedState(info, stats, current.configurationContext, command.error)
        } else current
        is ReaderConfigurator.Command.Restart -> if (current is ConfigFailedState) NotConfiguredState(info, stats) else current
    }

    /**
     * Acts only while the descriptors are fetched. Each RunCommand is queued and its answer
     * appended in onResponse, and SetPreparing hands all collected answers to the Preparing status
     * of UpdateStartedState.
     */
    private fun reduceDescriptors(current: ReaderState, command: DatecsUpdateDescriptorsFetcher.Command): ReaderState =
        if (current !is UpdateFetchingDescriptorsState) current else when (command) {
            is DatecsUpdateDescriptorsFetcher.Command.RunCommand -> current.also { enqueue(Kind.UpdateDescriptor, command.command) }
            is DatecsUpdateDescriptorsFetcher.Command.SetPreparing -> UpdateStartedState(
                info, withStatus(DatecsSoftwareUpdater.Status.Preparing(command.context, current.results)), current.configuration
            )
        }

    private fun reduceUpdater(current: ReaderState, command: DatecsSoftwareUpdater.Command): ReaderState {
        // Update commands outside a configured state are ignored, and the status is read before
        // any withStatus below changes it.
        if (current !is ConfiguredReaderState) return current
        val status = stats.updateStatus
        return when (command) {
            is DatecsSoftwareUpdater.Command.SetInProgress -> when (current) {
                is UpdateStartedState, is UpdateFailedState -> UpdateStartedState(
                    info, withStatus(DatecsSoftwareUpdater.Status.InProgress(command.commands, emptyList(), command.context)), current.configuration
                )
                else -> current
            }
            is DatecsSoftwareUpdater.Command.SetBatch ->
                if (current is UpdateStartedState && status is DatecsSoftwareUpdater.Status.InProgress) UpdateBatchState(info, stats, current.configuration)
                else current
            is DatecsSoftwareUpdater.Command.RunCommand -> current.also {
                // Each answer is appended to the results of the InProgress status in onResponse.
                if (current is UpdateBatchState) enqueue(Kind.UpdateCommand, command.command)
            }
            is DatecsSoftwareUpdater.Command.SetRebooting -> if (current is UpdateBatchState) {
                // The finalize frame expects no answer, so it leaves flight at the next
                // onLinkIdle. The link then going down while rebooting leads to
                // UpdateApplyingState, and Reconnect from there to ConnectingState, which reopens
                // the link.
                enqueue(Kind.UpdateFinalize, command.command, hasResponse = false)
                UpdateRebootingState(info, stats, current.configuration)
            } else current
            is DatecsSoftwareUpdater.Command.RebootTimeout ->
                if (current is UpdateRebootingState || current is UpdateApplyingState) DisconnectingState() else current
            is DatecsSoftwareUpdater.Command.Reconnect -> if (current is UpdateApplyingState) ConnectingState() else current
            is DatecsSoftwareUpdater.Command.SetFailed -> when (current) {
                is UpdateFetchingDescriptorsState, is UpdateStartedState, is UpdateBatchState ->
                    UpdateFailedState(info, stats, current.configuration, command.error, preparingOf(status))
                else -> current
            }
            // A restart after the update was fetched begins the same step anew, so its observers
            // take it up again.
            is DatecsSoftwareUpdater.Command.Restart -> when (current) {
                is UpdateFailedState -> UpdateStartedState(info, withStatus(current.restart), current.configuration)
                is UpdateStartedState -> UpdateStartedState(info, stats, current.configuration)
                else -> current
            }
        }
    }

    /**
     * A restart goes back to asking for the update, with the answers the reader gave at first.
     */
    private fun preparingOf(status: ReaderUpdateStatus): ReaderUpdateStatus = when (status) {
        is DatecsSoftwareUpdater.Status.InProgress -> DatecsSoftwareUpdater.Status.Preparing(status.context, emptyList())
        else -> status
    }

    /**
     * Channel and wake-up steps; the pairing commands are not handled here and are only logged.
     */
    private fun reduceDatecs(current: ReaderState, command: DatecsReaderCommand): ReaderState = when (command) {
        is DatecsReaderCommand.Authorize -> if (current is AuthorizingState) {
            val encryption = command.encryption
            // No stored key makes the reader invalid, which disconnects the link. With a key the
            // transport encrypts the link, and the state waits in Authorizing for the Up event.
            if (encryption == null) InvalidState() else current.also { encryptLink(encryption) }
        } else current
        is DatecsReaderCommand.KnockUp -> current.also { if (current is WakingUpState) wakeLink(command.data) }
        is DatecsReaderCommand.FellAsleep -> if (current is FallingInSleepState) SleepingState(null) else current
        is DatecsReaderCommand.EnableBarcodeScanner -> current.also { if (current is ConnectedState) enqueue(Kind.Display, command) }
        else -> current.also { logger.w("Unsupported command $command in $current") }
    }

    /**
     * A payment: the managers set its amount, fetch the descriptors and start it on the reader;
     * the card's data goes to the backend, whose commands the reader runs until it completes.
     */
    private fun reduceTransaction(current: ReaderState, command: ReaderCommand): ReaderState = when {
        // A reader that still holds the last card waits for the amount: it takes the payment too.
        command is TransactionReaderCommands.Start && (current is ReadyState || current is WaitingForAmountState) ->
            TransactionStartedState(info, stats, (current as ConfiguredReaderState).configuration, command.transactionInfo)
        // Start is the only transaction command taken outside a transaction.
        current !is TransactionState -> current.also { logger.w("Unsupported command $command in $current") }
        // The reader asks the card holder for a tip; its answer is the tip entered.
        command is GratuityManager.Command.RequestGratuity && (current is TransactionStartedState || current is GratuityErrorState) -> {
            // The reader's answer, read by toGratuityAmount in onResponse, leads to
            // GratuityProvidedState.
            enqueue(Kind.Transaction, command.command)
            GratuityRequestedState(info, stats, current.configuration, command.transaction, command.requestType, command.maxPercentage, command.allowCents)
        }
        // A refused tip: the reader shows why, and is asked for the tip again.
        command is GratuityManager.Command.ShowErrorMessage && current is GratuityProvidedState -> {
            display(command.message)
            GratuityErrorState(current, command.error)
        }
        // A step before the card that fails ends the payment declined, with the step's reason; a
        // cancel there also stops the reader's prompt, as one while it waits for the card does.
        command is GratuityManager.Command.Failed && current.isBeforeCard() -> declined(current, command.reason)
        command is DatecsTransactionsInitializer.Command.Failed && current.isBeforeCard() -> declined(current, command.reason)
        command is TransactionReaderCommands.Cancel && current.isBeforeCard() -> declined(current, command.reason).also { cancelOnReader() }
        command is GratuityManager.Command.CancelGratuity && current.isBeforeCard() -> declined(current, command.reason).also { cancelOnReader() }
        command is GratuityManager.Command.SetGratuityValue && (current is TransactionStartedState || current is GratuityProvidedState) ->
            HasGratuityValueState(info, stats, current.configuration, command.transaction)
        command is InstallmentManager.Command.SetFinalAmount && current is HasGratuityValueState -> {
            // The descriptors are fetched once the amount is final.
            loop.post { state.update { if (it is HasFinalAmountState) FetchingDescriptorsState(info, stats, it.configuration, it.transaction) else it } }
            // The posted update runs after this one, so the state first becomes
            // HasFinalAmountState and then FetchingDescriptorsState, unless something moved it on
            // in between.
            HasFinalAmountState(info, stats, current.configuration, command.transaction)
        }
        // Only the first answer counts: in onResponse it moves the reader to HasDescriptorsState
        // with that answer as the single descriptor.
        command is DatecsDescriptorsFetcherCommands.RunCommand && current is FetchingDescriptorsState ->
            current.also { enqueue(Kind.Transaction, command.command) }
        command is DatecsTransactionsInitializer.Command.RunCommand && current is HasDescriptorsState -> {
            enqueue(Kind.Transaction, command.command)
            // Keeps the card reader key and the descriptors for the card data event that ends this
            // state.
            PreparingState(info, stats, current.configuration, current.transaction, command.cardReaderKey, current.descriptors)
        }
        // A cancel while the reader waits for the card stops it there; the card data it then
        // sends goes to validation, and the payment ends declined with the cancel's reason.
        command is TransactionReaderCommands.Cancel && current is PreparingState && current.cancelReason == null -> {
            // The cancel is taken once, while cancelReason is null; a second one is logged and
            // ignored. The transaction is marked canceled and the reason kept for the card data
            // event.
            cancelOnReader()
            PreparingState(info, stats, current.configuration, current.transaction.markCanceled(), current.context, current.descriptors, command.reason)
        }
        // Reached when the card data arrives after a cancel; the validation then ends in
        // DeclinedState with the cancel's reason.
        command is DatecsTransactionsInitializer.Command.RequestValidation && current is TransactionCanceledState ->
            ValidatingState(info, stats, current.configuration, current.transaction, command.config, current.reason)
        command is TransactionReaderCommands.Complete && current is ValidatingState ->
            DeclinedState(info, stats, current.configuration, current.transaction, current.reason, current.transactionConfig)
        // Without a cancel, the card data goes to the backend for authorization.
        command is DatecsTransactionsInitializer.Command.RequestAuth && current is TransactionConfirmedState ->
            AuthRequiredState(info, stats, current.configuration, current.transaction, command.config, command.response)
        // completed is reset for each batch, so only a completed frame sent while this batch runs
        // can approve the payment.
        command is TransactionAuthorizerReaderCommand.Batch && current is PaymentAuthorizingState ->
            AuthBatchState(info, stats, current.configuration, current.transaction, command.config, command.commands, emptyList())
                .also { completed = null }
        command is TransactionAuthorizerReaderCommand.RunCommand && current is AuthBatchState ->
            current.also { enqueue(Kind.Transaction, command.command) }
        // The reader asks again with what the commands answered, unless it completed the payment.
        command is TransactionAuthorizerReaderCommand.BatchDone && current is AuthBatchState -> completed?.let {
            // Example: if COMMAND_TRANSACTION_COMPLETED arrived during the batch, BatchDone
            // approves with the payload parsed from it. Otherwise the collected results go back to
            // the backend as a new AuthRequiredState.
            ApprovedState(info, stats, current.configuration, current.transaction, it.toApprovedPayload(current), current.transactionConfig)
        } ?: AuthRequiredState(info, stats, current.configuration, current.transaction, current.transactionConfig, current.results)
        command is TransactionAuthorizerReaderCommand.Failed && current is PaymentAuthorizingState ->
            DeclinedState(info, stats, current.configuration, current.transaction, command.reason, current.transactionConfig)
        // A declined or canceled payment tells the card holder on the reader, then ends.
        command is PaymentCanceledMessageCommand.ShowPaymentCanceledMessage && current is DeclinedState -> {
            display(command.message)
            PaymentCanceledMessageShownState(info, stats, current.configuration, current.transaction)
        }
        command is TransactionReaderCommands.Complete && current is PaymentCanceledMessageShownState -> {
            // Ending a declined payment also stops the reader's own payment with
            // COMMAND_CANCEL_TX.
            cancelOnReader()
            CompletedState(info, stats, current.configuration, current.transaction)
        }
        // A tapped card's approval is shown on the reader for a while.
        command is TransactionApprovedMessageCommand.ShowApprovedMessage && current is ApprovedState -> {
            display(command.message)
            ApprovedMessageState(info, stats, current.configuration, current.transaction, current.payload, current.transactionConfig)
        }
        // Shown or not, the approval moves on through approvedMessageShown.
        command is TransactionApprovedMessageCommand.SetApprovedMessageShown && current is ApprovedState ->
            approvedMessageShown(current, current.payload, current.transactionConfig)
        command is TransactionApprovedMessageCommand.SetApprovedMessageShown && current is ApprovedMessageState ->
            approvedMessageShown(current, current.payload, current.transactionConfig)
        // Shows the message and stays in RemoveCardState until the card removed event arrives.
        command is RemoveCardCommand.ShowRemoveCardMessage && current is RemoveCardState -> current.also { display(command.message) }
        command is ThankYouMessageCommand.ShowThankYouMessage && current is CompletingState -> {
            display(command.message)
            CompletedState(info, stats, current.configuration, current.transaction)
        }
        else -> current.also { logger.w("Unsupported command $command in $current") }
    }

    /** The payment's steps before the reader waits for the card. */
    private fun TransactionState.isBeforeCard() = this is TransactionStartedState || this is GratuityRequestedState ||
        this is GratuityProvidedState || this is GratuityErrorState || this is HasGratuityValueState || this is HasFinalAmountState ||
        this is FetchingDescriptorsState || this is HasDescriptorsState

    /**
     * A payment declined before the card has no transaction config.
     */
    private fun declined(current: TransactionState, reason: TransactionFailureReason) =
        DeclinedState(info, stats, current.configuration, current.transaction, reason, null)

    /**
     * After the approval, an inserted card is taken out before the payment completes.
     */
    private fun approvedMessageShown(current: TransactionState, payload: TransactionApprovedPayload, config: TransactionConfig) =
        if (stats.cardPresenceState == CardPresenceState.CardInserted) {
            // RemoveCardState ends when COMMAND_CARD_REMOVED arrives, in onEvent.
            RemoveCardState(info, stats, current.configuration, current.transaction, payload, config)
        } else CompletingState(info, stats, current.configuration, current.transaction, payload, config)

    /**
     * The reader's transaction-completed frame: masked PAN (tag 5A, as text), application id (4F),
     * label (50) and authorisation code (89).
     */
    private fun CroneCommand.toApprovedPayload(state: AuthBatchState): TransactionApprovedPayload {
        // Every TLV item of the frame goes into a map by full tag. A tag given twice keeps its
        // last value, and a missing tag leaves its field null. The application id is written as
        // uppercase hex, two digits per byte, so bytes 0x01 0xAB give 01AB.
        val tags = tlvReader().let { reader -> generateSequence { reader.next() }.associate { it.fullTag to it.toList().toByteArray() } }
        fun text(tag: Long) = tags[tag]?.let { String(it, Charsets.US_ASCII) }
        // Besides the four parsed fields, only the amount and reference are set, both from the
        // transaction.
        return TransactionApprovedPayload(
            state.transaction.amount, null, null, null, null, null, null,
            maskedPan = text(0x5AL),
            applicationName = text(0x50L),
            applicationIdentifier = tags[0x4FL]?.joinToString("") { "%02X".format(it) },
            authorizationCode = text(0x89L),
            installmentAmount = null, nrOfInstallments = null, mxFiid = null, mxCardType = null, mxPaymentMethodCode = null, cardHash = null,
            reference = state.transaction.reference,
            referenceNumber = null, cardHolderName = null, cardPaymentUUID = null
        )
    }

    /**
     * Up turns any connecting, sleeping or rebooted state into UnknownState, from which GetInfo
     * reads the reader. Down during a reboot means the new software is being applied, and
     * otherwise disconnects unless the reader is already invalid or disconnected. Asleep is
     * ignored while disconnecting, invalid or rebooting.
     */
    internal fun reduce(current: ReaderState, event: LinkEvent): ReaderState = when (event) {
        is LinkEvent.Up -> when (current) {
            is ConnectingState, is AuthorizingState, is SleepingState, is WakingUpState, is FallingInSleepState, is UpdateApplyingState ->
                UnknownState()
            else -> current
        }
        is LinkEvent.NeedsKey -> if (current is ConnectingState || current is SleepingState || current is WakingUpState) AuthorizingState() else current
        is LinkEvent.Down -> when (current) {
            is UpdateRebootingState -> UpdateApplyingState(info, stats, current.configuration)
            is InvalidState, is DisconnectedState -> current
            else -> DisconnectedState()
        }
        is LinkEvent.Invalid -> InvalidState()
        is LinkEvent.Asleep -> when (current) {
            is DisconnectingState, is InvalidState, is UpdateRebootingState, is UpdateApplyingState -> current
            else -> SleepingState(event.challenge)
        }
        is LinkEvent.FallingAsleep -> if (current is ConnectedState || current is UnknownState) FallingInSleepState() else current
        is LinkEvent.Response -> onResponse(current, event.request, event.response)
        is LinkEvent.Event -> onEvent(current, event.frame)
        is LinkEvent.Failed -> when (event.request.kind) {
            // A reader whose info cannot be read is disconnected.
            Kind.Info -> DisconnectingState()
            // A failed configuration request fails the batch as a network error; in other states
            // the failure is ignored.
            Kind.Config -> if (current is ConfigBatchState) {
                ConfigFailedState(info, stats, current.configurationContext, ReaderConfigurator.Error.NetworkError)
            } else current
            Kind.UpdateDescriptor, Kind.UpdateCommand -> if (current is ConfiguredReaderState) {
                // A failed update request fails the update as a network error. An InProgress
                // status goes back to Preparing, keeping its context and dropping its results.
                UpdateFailedState(info, stats, current.configuration, UpdateReaderError.NetworkError, preparingOf(stats.updateStatus))
            } else current
            Kind.Display, Kind.UpdateFinalize, Kind.Transaction -> current
        }
    }

    private fun onResponse(current: ReaderState, request: Request, response: CroneCommand): ReaderState = when (request.kind) {
        Kind.Info -> {
            // Values the reader leaves out keep the stored ones, while the battery state is always
            // replaced.
            val device = response.toDeviceInfo()
            info = info.copy(
                serial = device.serialNumber ?: info.serial,
                capabilities = device.capabilities ?: info.capabilities,
                software = device.readerSoftwareInfo ?: info.software
            )
            stats = stats.copy(batteryState = device.batteryState)
            // The first info answer after the link comes up makes the reader NotConfigured; a
            // connected state is rebuilt with the new info.
            when (current) {
                is UnknownState -> NotConfiguredState(info, stats)
                is ConnectedState -> current.with(info, stats)
                else -> current
            }
        }
        Kind.Config -> if (current is ConfigBatchState) {
            // Answers are appended in the order their requests were sent, one request at a time.
            ConfigBatchState(info, stats, current.configurationContext, current.commands, current.results + response.rawData(), current.context)
        } else current
        Kind.UpdateDescriptor -> if (current is UpdateFetchingDescriptorsState) {
            UpdateFetchingDescriptorsState(info, stats, current.configuration, current.commands, current.results + response.rawData())
        } else current
        Kind.UpdateCommand -> {
            val status = stats.updateStatus
            // Answers count only while the status is InProgress, and they are kept in the status,
            // not in the state.
            if (current is UpdateBatchState && status is DatecsSoftwareUpdater.Status.InProgress) {
                UpdateBatchState(
                    info,
                    withStatus(DatecsSoftwareUpdater.Status.InProgress(status.commands, status.results + response.rawData(), status.context)),
                    current.configuration
                )
            } else current
        }
        // The step an answer belongs to follows from the state it arrives in. Answers in other
        // states, such as the initializer's in PreparingState, are ignored.
        Kind.Transaction -> when (current) {
            is GratuityRequestedState -> response.toGratuityAmount().let {
                // A negative amount from the reader is kept but flagged as a general error.
                GratuityProvidedState(current, it, if (it < 0) GratuityManager.GratuityStatus.GeneralError else GratuityManager.GratuityStatus.Ok)
            }
            is FetchingDescriptorsState ->
                HasDescriptorsState(info, stats, current.configuration, current.transaction, listOf(response.rawData()))
            is AuthBatchState -> AuthBatchState(
                info, stats, current.configuration, current.transaction, current.transactionConfig,
                current.commands, current.results + response.rawData()
            )
            else -> current
        }
        Kind.Display, Kind.UpdateFinalize -> current
    }

    private fun onEvent(current: ReaderState, frame: CroneCommand): ReaderState {
        // The two payment frames go to onTransactionEvent, and all other event frames are read for
        // card presence and battery.
        if (frame.command == COMMAND_ONLINE_AUTH_REQUIRED || frame.command == COMMAND_TRANSACTION_COMPLETED) return onTransactionEvent(current, frame)
        val presence = when (frame.command) {
            COMMAND_CARD_INSERTED -> CardPresenceState.CardInserted
            COMMAND_CARD_REMOVED -> CardPresenceState.NotPresented
            COMMAND_CARD_SWIPED -> CardPresenceState.CardSwiped
            COMMAND_CTLS_CARD_READ -> CardPresenceState.CtlsCardRead
            else -> null
        }
        val battery = when (frame.command) {
            // Charging events only flip a known battery state and keep its level. NotCharging(40)
            // with CHARGING_STARTED gives Charging(40), while an Unknown battery stays unknown.
            COMMAND_CHARGING_STARTED -> (stats.batteryState as? ReaderBatteryState.NotCharging)?.let { ReaderBatteryState.Charging(it.level) }
            COMMAND_CHARGING_STOPPED -> (stats.batteryState as? ReaderBatteryState.Charging)?.let { ReaderBatteryState.NotCharging(it.level) }
            else -> null
        }
        // Frames of any other command leave the state and stats as they are.
        if (presence == null && battery == null) return current
        stats = stats.copy(
            cardPresenceState = presence ?: stats.cardPresenceState,
            batteryState = battery ?: stats.batteryState
        )
        return when {
            // Taking out the card after an approval completes the payment. Connected states take
            // the new stats, and other states keep their old copy until replaced.
            current is RemoveCardState && presence == CardPresenceState.NotPresented ->
                CompletingState(info, stats, current.configuration, current.transaction, current.payload, current.transactionConfig)
            current is ConnectedState -> current.with(info, stats)
            else -> current
        }
    }

    /**
     * The card's data for the backend once the card is read, and the completed payment while the
     * reader runs the backend's commands.
     */
    private fun onTransactionEvent(current: ReaderState, frame: CroneCommand): ReaderState = when {
        // The card data event is taken only while the reader waits for the card. After a cancel it
        // goes to TransactionCanceledState for validation, otherwise to TransactionConfirmedState.
        // toPaymentMethod is given Chip, and the frame's raw data is the single entry for the
        // backend.
        frame.command == COMMAND_ONLINE_AUTH_REQUIRED && current is PreparingState -> current.cancelReason?.let {
            TransactionCanceledState(
                info, stats, current.configuration, current.transaction, current.context, current.descriptors,
                frame.toPaymentMethod(PaymentMethod.Chip), listOf(frame.rawData()), it
            )
        } ?: TransactionConfirmedState(
            info, stats, current.configuration, current.transaction, current.context, current.descriptors,
            frame.toPaymentMethod(PaymentMethod.Chip), listOf(frame.rawData())
        )
        // The state does not change; BatchDone then approves from the stored frame.
        frame.command == COMMAND_TRANSACTION_COMPLETED && current is AuthBatchState -> current.also { completed = frame }
        else -> current
    }
}
