/*
 * Immutable reader states for the steps of a Datecs payment, each a configured reader state that
 * also carries the payment's TransactionInfo and implements the shared interface for its step.
 * Every state's with(info, stats) builds the same kind of state again with new reader info and
 * stats and every other field unchanged, so a reader update never loses the payment's progress.
 * Each state carries forward what later steps read: the context and descriptors, the reader's
 * response and payment method, and later the TransactionConfig and approval payload. The gratuity
 * states link by wrapping the state before them rather than copying its fields.
 */
package com.zalsavel.payments.android.readers.vendors.datecs

import com.zalsavel.android.tipping.core.GratuityRequestType
import com.zalsavel.payments.android.payment.GratuityManager
import com.zalsavel.payments.android.payment.GratuityValueError
import com.zalsavel.payments.android.payment.PaymentCanceledMessageState
import com.zalsavel.payments.android.payment.PaymentMethod
import com.zalsavel.payments.android.payment.TransactionApprovedMessageState
import com.zalsavel.payments.android.payment.TransactionApprovedPayload
import com.zalsavel.payments.android.payment.TransactionAuthorizerState
import com.zalsavel.payments.android.payment.TransactionConfig
import com.zalsavel.payments.android.payment.TransactionFailureReason
import com.zalsavel.payments.android.payment.TransactionInfo
import com.zalsavel.payments.android.payment.TransactionReaderStates
import com.zalsavel.payments.android.payment.TransactionsInitializer
import com.zalsavel.payments.android.payment.vendors.datecs.DatecsTransactionsInitializer
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.configuration.ReaderConfiguration

// The states of a payment on a Datecs reader, in the order the payment goes through them.

/**
 * A configured reader's state while it runs the payment [transaction].
 */
internal abstract class TransactionState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    configuration: ReaderConfiguration,
    final override val transaction: TransactionInfo
) : ConfiguredReaderState(info, stats, configuration), TransactionReaderStates

/**
 * The first step of a payment; it holds nothing beyond the base fields, so with() only swaps info
 * and stats.
 */
internal class TransactionStartedState(info: CardReaderInfo, stats: CardReaderStats, configuration: ReaderConfiguration, transaction: TransactionInfo) :
    TransactionState(info, stats, configuration, transaction), TransactionReaderStates.TransactionStarted {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = TransactionStartedState(info, stats, configuration, transaction)
}

/**
 * The reader asks the card holder for a tip on its keys.
 */
internal class GratuityRequestedState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    configuration: ReaderConfiguration,
    transaction: TransactionInfo,
    override val requestType: GratuityRequestType,
    override val maxPercentage: Int,
    override val allowCents: Boolean
) : TransactionState(info, stats, configuration, transaction), GratuityManager.State {
    /**
     * Keeps requestType, maxPercentage and allowCents, so a reader update during the tip prompt
     * keeps the limits the card holder sees.
     */
    override fun with(info: CardReaderInfo, stats: CardReaderStats) =
        GratuityRequestedState(info, stats, configuration, transaction, requestType, maxPercentage, allowCents)
}

/**
 * The tip the card holder entered; an answer that holds none is a general error.
 */
internal class GratuityProvidedState(
    private val from: GratuityRequestedState,
    override val gratuity: Long,
    override val status: GratuityManager.GratuityStatus
) : TransactionState(from.info, from.stats, from.configuration, from.transaction), GratuityManager.State.GratuityProvided {
    /**
     * The limits are read from the wrapped request state, so they always equal those the card
     * holder was asked under.
     */
    override val requestType = from.requestType
    override val maxPercentage = from.maxPercentage
    override val allowCents = from.allowCents
    /**
     * Refreshes the wrapped request state first and wraps it again; the base constructor takes
     * info and stats from it, so both levels agree after the update.
     */
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = GratuityProvidedState(from.with(info, stats), gratuity, status)
}

/**
 * The tip entered was refused: the reader shows why until the tip is asked for again.
 */
internal class GratuityErrorState(
    private val from: GratuityProvidedState,
    override val error: GratuityValueError
) : TransactionState(from.info, from.stats, from.configuration, from.transaction), GratuityManager.State.ShowingError {
    /**
     * The request type comes through two wrappings: from the provided state, which read it from
     * the request state.
     */
    override val requestType = from.requestType
    /**
     * Rebuilds the whole chain, since GratuityProvidedState.with in turn rebuilds its
     * GratuityRequestedState with the new info and stats.
     */
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = GratuityErrorState(from.with(info, stats), error)
}

/**
 * Holds no field besides the base ones; reaching it only marks that a tip value is settled.
 */
internal class HasGratuityValueState(info: CardReaderInfo, stats: CardReaderStats, configuration: ReaderConfiguration, transaction: TransactionInfo) :
    TransactionState(info, stats, configuration, transaction), GratuityManager.State.HasGratuityValue {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = HasGratuityValueState(info, stats, configuration, transaction)
}

/**
 * Holds no amount field of its own; only the base fields are passed on.
 */
internal class HasFinalAmountState(info: CardReaderInfo, stats: CardReaderStats, configuration: ReaderConfiguration, transaction: TransactionInfo) :
    TransactionState(info, stats, configuration, transaction), TransactionReaderStates.HasFinalAmount {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = HasFinalAmountState(info, stats, configuration, transaction)
}

/**
 * No descriptors are held yet; the state that carries them is HasDescriptorsState.
 */
internal class FetchingDescriptorsState(info: CardReaderInfo, stats: CardReaderStats, configuration: ReaderConfiguration, transaction: TransactionInfo) :
    TransactionState(info, stats, configuration, transaction), TransactionReaderStates.FetchingDescriptors {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = FetchingDescriptorsState(info, stats, configuration, transaction)
}

/**
 * with() passes the same descriptors list, so the byte arrays are shared between the old and new
 * state, not copied.
 */
internal class HasDescriptorsState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    configuration: ReaderConfiguration,
    transaction: TransactionInfo,
    override val descriptors: List<ByteArray>
) : TransactionState(info, stats, configuration, transaction), TransactionReaderStates.HasDescriptors {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = HasDescriptorsState(info, stats, configuration, transaction, descriptors)
}

/**
 * The reader runs the payment and waits for the card; context: the backend's card reader key.
 * Once canceled ([cancelReason]), the card data the reader sends goes to validation.
 */
internal class PreparingState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    configuration: ReaderConfiguration,
    transaction: TransactionInfo,
    val context: String,
    val descriptors: List<ByteArray>,
    val cancelReason: TransactionFailureReason? = null
) : TransactionState(info, stats, configuration, transaction), TransactionReaderStates.Preparing, TransactionsInitializer.State.Initialized {
    /**
     * Keeps cancelReason, so a cancel recorded before a reader update still sends the card data to
     * validation; it is null while the payment is not canceled.
     */
    override fun with(info: CardReaderInfo, stats: CardReaderStats) =
        PreparingState(info, stats, configuration, transaction, context, descriptors, cancelReason)
}

/**
 * Carries context and descriptors over from the preparing step, together with the reader's
 * response frames and the payment method.
 */
internal class TransactionConfirmedState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    configuration: ReaderConfiguration,
    transaction: TransactionInfo,
    override val context: String,
    override val descriptors: List<ByteArray>,
    override val method: PaymentMethod,
    override val response: List<ByteArray>
) : TransactionState(info, stats, configuration, transaction), DatecsTransactionsInitializer.State.TransactionConfirmed {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) =
        TransactionConfirmedState(info, stats, configuration, transaction, context, descriptors, method, response)
}

/**
 * The same fields as TransactionConfirmedState plus the reason, which with() also keeps.
 */
internal class TransactionCanceledState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    configuration: ReaderConfiguration,
    transaction: TransactionInfo,
    override val context: String,
    override val descriptors: List<ByteArray>,
    override val method: PaymentMethod,
    override val response: List<ByteArray>,
    val reason: TransactionFailureReason
) : TransactionState(info, stats, configuration, transaction), DatecsTransactionsInitializer.State.TransactionCanceled {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) =
        TransactionCanceledState(info, stats, configuration, transaction, context, descriptors, method, response, reason)
}

/**
 * The backend is told of the canceled payment; the payment then ends with the cancel's [reason].
 */
internal class ValidatingState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    configuration: ReaderConfiguration,
    transaction: TransactionInfo,
    override val transactionConfig: TransactionConfig,
    val reason: TransactionFailureReason
) : TransactionState(info, stats, configuration, transaction), TransactionReaderStates.Validating {
    /**
     * Only this state and ApprovedState set isDetachedFromReader in this file, both to false.
     */
    override val isDetachedFromReader = false

    override fun with(info: CardReaderInfo, stats: CardReaderStats) = ValidatingState(info, stats, configuration, transaction, transactionConfig, reason)
}

/**
 * The reader waits for the backend's answer to what it sent.
 */
internal open class PaymentAuthorizingState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    configuration: ReaderConfiguration,
    transaction: TransactionInfo,
    override val transactionConfig: TransactionConfig
) : TransactionState(info, stats, configuration, transaction), TransactionReaderStates.Authorizing {
    /**
     * AuthRequiredState and AuthBatchState override with(); without that, a reader update would
     * turn them into a plain PaymentAuthorizingState and drop response or commands.
     */
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = PaymentAuthorizingState(info, stats, configuration, transaction, transactionConfig)
}

/**
 * An authorizing step that also holds the reader's response frames.
 */
internal class AuthRequiredState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    configuration: ReaderConfiguration,
    transaction: TransactionInfo,
    transactionConfig: TransactionConfig,
    override val response: List<ByteArray>
) : PaymentAuthorizingState(info, stats, configuration, transaction, transactionConfig), TransactionAuthorizerState.Required {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) =
        AuthRequiredState(info, stats, configuration, transaction, transactionConfig, response)
}

/**
 * commands are the parametrised commands of a batch and results the answers gathered so far;
 * results.size counts progress against commands.size.
 */
internal class AuthBatchState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    configuration: ReaderConfiguration,
    transaction: TransactionInfo,
    transactionConfig: TransactionConfig,
    override val commands: List<ParametrisedCommand>,
    override val results: List<ByteArray>
) : PaymentAuthorizingState(info, stats, configuration, transaction, transactionConfig), TransactionAuthorizerState.Batch {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) =
        AuthBatchState(info, stats, configuration, transaction, transactionConfig, commands, results)

    /**
     * Shows progress: two results out of five commands print as AuthBatch(2/5).
     */
    override fun toString() = "AuthBatch(${results.size}/${commands.size})"
}

/**
 * The payload and config ride along into the approved message, card removal and completing states.
 */
internal class ApprovedState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    configuration: ReaderConfiguration,
    transaction: TransactionInfo,
    override val payload: TransactionApprovedPayload,
    override val transactionConfig: TransactionConfig
) : TransactionState(info, stats, configuration, transaction), TransactionReaderStates.Approved {
    override val isDetachedFromReader = false

    override fun with(info: CardReaderInfo, stats: CardReaderStats) = ApprovedState(info, stats, configuration, transaction, payload, transactionConfig)
}

/**
 * One state satisfies both the reader-state and the approved-message interfaces, so either side
 * can observe it.
 */
internal class ApprovedMessageState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    configuration: ReaderConfiguration,
    transaction: TransactionInfo,
    override val payload: TransactionApprovedPayload,
    override val transactionConfig: TransactionConfig
) : TransactionState(info, stats, configuration, transaction), TransactionReaderStates.ApprovedMessage,
    TransactionApprovedMessageState.ShowingApprovedMessage {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) =
        ApprovedMessageState(info, stats, configuration, transaction, payload, transactionConfig)
}

/**
 * Keeps payload and config, which the completing state still needs.
 */
internal class RemoveCardState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    configuration: ReaderConfiguration,
    transaction: TransactionInfo,
    override val payload: TransactionApprovedPayload,
    override val transactionConfig: TransactionConfig
) : TransactionState(info, stats, configuration, transaction), TransactionReaderStates.RemoveCard {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = RemoveCardState(info, stats, configuration, transaction, payload, transactionConfig)
}

/**
 * The last state here that holds the payload and config.
 */
internal class CompletingState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    configuration: ReaderConfiguration,
    transaction: TransactionInfo,
    override val payload: TransactionApprovedPayload,
    override val transactionConfig: TransactionConfig
) : TransactionState(info, stats, configuration, transaction), TransactionReaderStates.Completing {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = CompletingState(info, stats, configuration, transaction, payload, transactionConfig)
}

/**
 * Drops payload and config; only the base fields remain.
 */
internal class CompletedState(info: CardReaderInfo, stats: CardReaderStats, configuration: ReaderConfiguration, transaction: TransactionInfo) :
    TransactionState(info, stats, configuration, transaction), TransactionReaderStates.Completed {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = CompletedState(info, stats, configuration, transaction)
}

/**
 * A payment that ended before the card was read had no conversation with the backend: no [config].
 */
internal class DeclinedState(
    info: CardReaderInfo,
    stats: CardReaderStats,
    configuration: ReaderConfiguration,
    transaction: TransactionInfo,
    override val reason: TransactionFailureReason,
    private val config: TransactionConfig?
) : TransactionState(info, stats, configuration, transaction), TransactionReaderStates.Declined {
    /**
     * Reading transactionConfig with no config throws IllegalStateException from error(), so
     * callers may read it only when the decline came after the backend was reached.
     */
    override val transactionConfig: TransactionConfig get() = config ?: error("Declined before the card was read")

    override fun with(info: CardReaderInfo, stats: CardReaderStats) = DeclinedState(info, stats, configuration, transaction, reason, config)
}

/**
 * Holds only the base fields; with() swaps info and stats.
 */
internal class PaymentCanceledMessageShownState(info: CardReaderInfo, stats: CardReaderStats, configuration: ReaderConfiguration, transaction: TransactionInfo) :
    TransactionState(info, stats, configuration, transaction), PaymentCanceledMessageState.PaymentCanceledMessageShown {
    override fun with(info: CardReaderInfo, stats: CardReaderStats) = PaymentCanceledMessageShownState(info, stats, configuration, transaction)
}
