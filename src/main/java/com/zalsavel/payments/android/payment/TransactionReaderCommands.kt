/*
 * Defines the messages exchanged between a payment and its reader: sealed command classes the app
 * sends, and state interfaces the reader reports while in each step, all extending
 * TransactionReaderStates. Every command except Start names its payment by UUID; Start carries the
 * whole TransactionInfo instead. The online step moves through Required and Batch states, each
 * holding the TransactionConfig to answer with, and its commands are Batch, RunCommand, BatchDone
 * and Failed.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import java.util.UUID

/** Commands a payment sends to its reader. */
sealed class TransactionReaderCommands : ReaderCommand {
    /**
     * Logs only the class name, as TransactionReaderCommands.Cancel. Fields such as the failure
     * reason or the signature never appear, so the reason must be logged separately when it
     * matters.
     */
    override fun toString(): String = "TransactionReaderCommands.${javaClass.simpleName}"

    class Start(val transactionInfo: TransactionInfo) : TransactionReaderCommands()

    /**
     * Its reason is a full TransactionFailureReason that is already translated, so its title and
     * message are fixed when the reason is built.
     */
    class Cancel(val transactionId: UUID, val reason: TransactionFailureReason) : TransactionReaderCommands()

    class SignatureCollected(val transactionId: UUID, val merchantSignatureImage: Signature) : TransactionReaderCommands()

    class RequestAccessibilityMode(val transactionId: UUID, val accessibilityMode: AccessibilityModeType) : TransactionReaderCommands()

    class ConfigureAccessibilityMode(val transactionId: UUID, val mode: AccessibilityModeType, val configuration: AccessibilityModeConfig) : TransactionReaderCommands()

    class CancelAccessibilityModeConfiguration(val transactionId: UUID) : TransactionReaderCommands()

    /** The payment is over on the app's side; the reader may finish it. */
    class Complete(val transactionId: UUID) : TransactionReaderCommands()

    /** The backend approved the payment with [payload]. */
    class Approved(val transactionId: UUID, val payload: TransactionApprovedPayload) : TransactionReaderCommands()
}

/** Reader states of the online authorisation conversation. */
interface TransactionAuthorizerState : TransactionReaderStates {
    /** The reader needs the backend: [response] holds what it sent (the reader is the state's info). */
    interface Required : TransactionAuthorizerState {
        val response: List<ByteArray>
        /**
         * Calling mutate on this config gives a copy with a new backend context but the same
         * descriptors, method and network client.
         */
        val transactionConfig: TransactionConfig
    }

    /** The reader runs the backend's [commands]; [results] holds the answers so far. */
    interface Batch : TransactionAuthorizerState {
        val commands: List<ParametrisedCommand>
        val results: List<ByteArray>
        val transactionConfig: TransactionConfig
    }
}

/** Commands of the online authorisation conversation. */
sealed class TransactionAuthorizerReaderCommand : ReaderCommand {
    /**
     * Abstract so that code can read the payment id from any of the four commands without matching
     * on the subclass.
     */
    abstract val transactionId: UUID

    override fun toString(): String = "TransactionAuthorizerReaderCommand.${javaClass.simpleName}"

    class Batch(override val transactionId: UUID, val commands: List<ParametrisedCommand>, val config: TransactionConfig) : TransactionAuthorizerReaderCommand()

    /**
     * Carries a ParametrisedCommand.Builder rather than a built command, unlike Batch, which
     * carries finished ParametrisedCommand values.
     */
    class RunCommand(override val transactionId: UUID, val command: ParametrisedCommand.Builder) : TransactionAuthorizerReaderCommand()

    class BatchDone(override val transactionId: UUID) : TransactionAuthorizerReaderCommand()

    class Failed(override val transactionId: UUID, val reason: TransactionFailureReason) : TransactionAuthorizerReaderCommand()
}

/** Reader states of the signature step. */
interface TransactionSignatureCollectorState : TransactionReaderStates {
    interface Collecting : TransactionSignatureCollectorState

    interface Collected : TransactionSignatureCollectorState {
        val isDetachedFromReader: Boolean
        val signature: Signature
        val transactionConfig: TransactionConfig
        val payload: TransactionApprovedPayload
    }

    interface Canceled : TransactionSignatureCollectorState
}

sealed class TransactionSignatureCollectorReaderCommand : ReaderCommand {
    class Failed(val transactionId: UUID, val reason: TransactionFailureReason) : TransactionSignatureCollectorReaderCommand() {
        override fun toString(): String = "TransactionSignatureCollectorReaderCommand.Failed"
    }
}

interface TransactionApprovedMessageState : TransactionReaderStates {
    interface ShowingApprovedMessage : TransactionApprovedMessageState
}

sealed class TransactionApprovedMessageCommand : ReaderCommand {
    class ShowApprovedMessage(val transactionId: UUID, val message: String) : TransactionApprovedMessageCommand() {
        override fun toString(): String = "TransactionApprovedMessageCommand.ShowApprovedMessage"
    }

    class SetApprovedMessageShown(val transactionId: UUID) : TransactionApprovedMessageCommand() {
        override fun toString(): String = "TransactionApprovedMessageCommand.SetApprovedMessageShown"
    }
}

interface PaymentCanceledMessageState : TransactionReaderStates {
    interface PaymentCanceledMessageShown : PaymentCanceledMessageState
}

sealed class PaymentCanceledMessageCommand : ReaderCommand {
    class ShowPaymentCanceledMessage(val transactionId: UUID, val message: String) : PaymentCanceledMessageCommand() {
        override fun toString(): String = "PaymentCanceledMessageCommand.ShowPaymentCanceledMessage"
    }
}

/**
 * Sent by RemoveCardMessageManager each time the observed reader reports a
 * TransactionReaderStates.RemoveCard state. The remove-card text is translated through the Account
 * locale source, not the Device source used for failure reasons.
 */
sealed class RemoveCardCommand : ReaderCommand {
    class ShowRemoveCardMessage(val transactionId: UUID, val message: String) : RemoveCardCommand() {
        override fun toString(): String = "RemoveCardCommand.ShowRemoveCardMessage"
    }
}

/**
 * Sent by ThankYouMessageManager when the reader reports TransactionReaderStates.Completing; the
 * command takes its id from the state's transaction.
 */
sealed class ThankYouMessageCommand : ReaderCommand {
    class ShowThankYouMessage(val transactionId: UUID, val message: String) : ThankYouMessageCommand() {
        override fun toString(): String = "ThankYouMessageCommand.ShowThankYouMessage"
    }
}
