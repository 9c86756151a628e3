/*
 * Holds the states a Datecs reader's MutableState moves through, from link states such as
 * connecting or sleeping, through configuration, to ready, waiting-for-amount and firmware update
 * states. Every connected state carries the reader's info and stats, and its with() makes a copy
 * of the same type with new info or stats. The copy keeps all other fields, so a stats refresh
 * does not move the reader to another state. Configuration states pass the ConfigurationContext
 * from one to the next, and states from Configured onwards carry the ReaderConfiguration. The
 * classes only hold data; which state follows which is decided outside them.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.readers.configuration.ReaderConfigurator
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.NamedCommand
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderState
import com.zalsavel.payments.android.readers.core.configuration.PinByPassSupported
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration
import com.zalsavel.payments.android.readers.core.configuration.ReaderSoftwareUpdate
import com.zalsavel.payments.android.readers.core.update.UpdateReaderError
import com.zalsavel.payments.android.readers.core.update.UpdateReaderStates

// The states the Datecs readers report. Each toString is the state's name only.

internal abstract class NamedReaderState : ReaderState {
    /**
     * The name is read from the runtime class each time, so DisconnectedState gives "Disconnected"
     * and the object InitialState gives "Initial". A class whose name lacks the suffix keeps its
     * full name, and renaming a class changes the text that is logged.
     */
    override fun toString(): String = javaClass.simpleName.removeSuffix("State")
}

/**
 * The only object here, so every reader starts from this one shared instance. The other states are
 * classes without equals, so two instances of one of them never compare equal.
 */
internal object InitialState : NamedReaderState(), ReaderState.Initial
internal class DisconnectedState : NamedReaderState(), ReaderState.Disconnected
internal class ConnectingState : NamedReaderState(), ReaderState.Connecting
/**
 * Implements the vendor interface DatecsReader.State rather than ReaderState, like the WakingUp
 * and Update states below.
 */
internal class AuthorizingState : NamedReaderState(), DatecsReader.State.Authorizing
internal class DisconnectingState : NamedReaderState(), ReaderState.Disconnecting
internal class InvalidState : NamedReaderState(), ReaderState.Invalid
internal class UnknownState : NamedReaderState(), ReaderState.Unknown
/**
 * The challenge may be null and the array is stored by reference, so later writes by the caller
 * show through. Here challenge is a plain property, while WakingUpState overrides it from its
 * interface.
 */
internal class SleepingState(val challenge: ByteArray?) : NamedReaderState(), ReaderState.Sleeping
internal class WakingUpState(override val challenge: ByteArray?) : NamedReaderState(), DatecsReader.State.WakingUp
internal class FallingInSleepState : NamedReaderState(), ReaderState.FallingInSleep

/**
 * A state of a connected reader; a change of its info or stats gives the same state anew.
 */
internal abstract class ConnectedState(
    final override val info: CardReaderInfo,
    final override val stats: CardReaderStats
) : NamedReaderState(), ReaderState.Connected {
    /**
     * Overrides inherit these defaults, since Kotlin lets them not restate them, so with(stats =
     * s) on any subclass keeps the current info and swaps only the stats.
     */
    abstract fun with(info: CardReaderInfo = this.info, stats: CardReaderStats = this.stats): ConnectedState
}

/**
 * Connected, but with no configuration context or result held yet.
 */
internal class NotConfiguredState(info: CardReaderInfo, stats: CardReaderStats) :
    ConnectedState(info, stats), ReaderState.NotConfigured {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = NotConfiguredState(info, stats)
}

internal class ConfigStartedState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    override val configurationContext: ReaderConfigurator.ConfigurationContext
) : ConnectedState(info, stats), ReaderConfigurator.State.Started {
    /**
     * The configuration context is carried over unchanged, so a stats refresh during configuration
     * does not lose it.
     */
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = ConfigStartedState(info, stats, configurationContext)
}

/**
 * commands is the batch sent to the reader and results the replies gathered so far, both kept as
 * the lists given.
 */
internal class ConfigBatchState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    override val configurationContext: ReaderConfigurator.ConfigurationContext,
    override val commands: List<ParametrisedCommand>,
    override val results: List<ByteArray>,
    override val context: String
) : ConnectedState(info, stats), ReaderConfigurator.State.Batch {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) =
        ConfigBatchState(info, stats, configurationContext, commands, results, context)

    /**
     * Shows progress through the batch, for example 3 replies to 10 commands prints
     * "ConfigBatch(3/10)".
     */
    override fun toString() = "ConfigBatch(${results.size}/${commands.size})"
}

/**
 * Keeps the results of a batch without its commands.
 */
internal class ConfigBatchResultState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    override val configurationContext: ReaderConfigurator.ConfigurationContext,
    override val results: List<ByteArray>,
    override val context: String
) : ConnectedState(info, stats), ReaderConfigurator.State.BatchResult {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) =
        ConfigBatchResultState(info, stats, configurationContext, results, context)
}

/**
 * Holds what configuration learned from the reader: named commands, software update data and PIN
 * bypass support, together with the context.
 */
internal class ConfigFinishedState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    override val configurationContext: ReaderConfigurator.ConfigurationContext,
    override val namedCommands: Map<String, NamedCommand>,
    override val softwareUpdate: ReaderSoftwareUpdate,
    override val pinByPassSupport: PinByPassSupported
) : ConnectedState(info, stats), ReaderConfigurator.State.CommunicationFinished {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) =
        ConfigFinishedState(info, stats, configurationContext, namedCommands, softwareUpdate, pinByPassSupport)
}

internal class ConfigFailedState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    override val configurationContext: ReaderConfigurator.ConfigurationContext,
    override val error: ReaderConfigurator.Error
) : ConnectedState(info, stats), ReaderConfigurator.State.Failed {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = ConfigFailedState(info, stats, configurationContext, error)

    /**
     * Puts the error's own text into the name, for example "ConfigFailed(" followed by the error
     * and ")".
     */
    override fun toString() = "ConfigFailed($error)"
}

/**
 * A configured reader's state; it keeps the configuration for the steps that follow.
 */
internal abstract class ConfiguredReaderState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    final override val configuration: ReaderConfiguration
) : ConnectedState(info, stats), ReaderState.WithConfiguration

/**
 * The first state that holds a ReaderConfiguration, which with() passes on unchanged.
 */
internal class ConfiguredState(info: CardReaderInfo, stats: CardReaderStats, configuration: ReaderConfiguration) :
    ConfiguredReaderState(info, stats, configuration), ReaderState.Configured {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = ConfiguredState(info, stats, configuration)
}

/**
 * Ready and WaitingForAmount both implement ReadyForTransaction, so a check against that interface
 * accepts either.
 */
internal class ReadyState(info: CardReaderInfo, stats: CardReaderStats, configuration: ReaderConfiguration) :
    ConfiguredReaderState(info, stats, configuration), ReaderState.Ready, TransactionReaderStates.ReadyForTransaction {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = ReadyState(info, stats, configuration)
}

internal class WaitingForAmountState(info: CardReaderInfo, stats: CardReaderStats, configuration: ReaderConfiguration) :
    ConfiguredReaderState(info, stats, configuration), ReaderState.WaitingForAmount, TransactionReaderStates.ReadyForTransaction {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = WaitingForAmountState(info, stats, configuration)
}

/**
 * Like ConfigBatchState it holds commands and results lists. It keeps the default toString, so it
 * prints "UpdateFetchingDescriptors" without progress.
 */
internal class UpdateFetchingDescriptorsState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    configuration: ReaderConfiguration,
    override val commands: List<ParametrisedCommand>,
    override val results: List<ByteArray>
) : ConfiguredReaderState(info, stats, configuration), DatecsReader.State.UpdateFetchingDescriptors {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) =
        UpdateFetchingDescriptorsState(info, stats, configuration, commands, results)
}

internal class UpdateStartedState(info: CardReaderInfo, stats: CardReaderStats, configuration: ReaderConfiguration) :
    ConfiguredReaderState(info, stats, configuration), DatecsReader.State.UpdateStarted {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = UpdateStartedState(info, stats, configuration)

    /**
     * The text is built from stats on each call, so after with(stats = newer) it shows the newer
     * update status.
     */
    override fun toString() = "UpdateStarted(${stats.updateStatus})"
}

internal class UpdateBatchState(info: CardReaderInfo, stats: CardReaderStats, configuration: ReaderConfiguration) :
    ConfiguredReaderState(info, stats, configuration), DatecsReader.State.UpdateBatch {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = UpdateBatchState(info, stats, configuration)

    override fun toString() = "UpdateBatch(${stats.updateStatus})"
}

internal class UpdateRebootingState(info: CardReaderInfo, stats: CardReaderStats, configuration: ReaderConfiguration) :
    ConfiguredReaderState(info, stats, configuration), DatecsReader.State.UpdateRebooting {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = UpdateRebootingState(info, stats, configuration)
}

internal class UpdateApplyingState(info: CardReaderInfo, stats: CardReaderStats, configuration: ReaderConfiguration) :
    ConfiguredReaderState(info, stats, configuration), DatecsReader.State.UpdateApplying {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = UpdateApplyingState(info, stats, configuration)
}

/**
 * restart: the update status a restart begins with again.
 */
internal class UpdateFailedState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    configuration: ReaderConfiguration,
    override val error: UpdateReaderError,
    val restart: com.zalsavel.payments.android.readers.core.update.ReaderUpdateStatus
) : ConfiguredReaderState(info, stats, configuration), UpdateReaderStates.Failed {
    /**
     * Error and restart status are carried into the copy together with the configuration.
     */
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = UpdateFailedState(info, stats, configuration, error, restart)

    override fun toString() = "UpdateFailed($error)"
}
