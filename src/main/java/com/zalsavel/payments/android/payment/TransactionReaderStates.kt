/*
 * Declares the states a card reader can report while it runs a payment, as a family of marker and
 * data interfaces nested under TransactionReaderStates. Every nested state except
 * ReadyForTransaction extends TransactionReaderStates, and through it ReaderState.InTransaction,
 * so it carries the current TransactionInfo. ReadyForTransaction extends plain ReaderState and
 * exposes reader info and stats instead. Code holding a reader state can use is-checks against
 * these interfaces to reach the fields each state adds.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.tipping.core.GratuityRequestType
import com.zalsavel.payments.android.readers.core.AccessibilityModeConfig
import com.zalsavel.payments.android.readers.core.AccessibilityModeType
import com.zalsavel.payments.android.readers.core.CardReaderInfo
import com.zalsavel.payments.android.readers.core.CardReaderStats
import com.zalsavel.payments.android.readers.core.ReaderState

interface TransactionReaderStates : ReaderState.InTransaction {
    val transaction: TransactionInfo

    interface ReadyForTransaction : ReaderState {
        val info: CardReaderInfo
        val stats: CardReaderStats
    }

    /**
     * TransactionStarted, HasFinalAmount, FetchingDescriptors, Preparing and Completed add no
     * members, so they can be told apart only by their type.
     */
    interface TransactionStarted : TransactionReaderStates

    interface RequestingGratuity : TransactionReaderStates {
        val requestType: GratuityRequestType
        val maxPercentage: Int
        val allowCents: Boolean

        /**
         * Although it is nested inside RequestingGratuity, it extends TransactionReaderStates
         * directly. It therefore has no maxPercentage or allowCents and declares its own
         * requestType.
         */
        interface GratuityValueInvalid : TransactionReaderStates {
            val error: GratuityValueError
            val requestType: GratuityRequestType
        }
    }

    interface SelectingInstallment : TransactionReaderStates {
        val options: List<InstallmentOption>
    }

    interface HasFinalAmount : TransactionReaderStates

    interface FetchingDescriptors : TransactionReaderStates

    interface HasDescriptors : TransactionReaderStates {
        /**
         * Each element is a raw byte array, and arrays compare by reference rather than content
         * under equals.
         */
        val descriptors: List<ByteArray>
    }

    interface Preparing : TransactionReaderStates

    interface SelectingAccessibilityMode : TransactionReaderStates {
        val mode: AccessibilityModeType
        val configs: List<AccessibilityModeConfig>
    }

    interface PinEntrance : TransactionReaderStates {
        val digits: Int
    }

    /**
     * It inherits digits from PinEntrance, so any is-check for PinEntrance also matches this
     * state.
     */
    interface OnlinePinEntrance : PinEntrance

    interface WrongPin : TransactionReaderStates {
        /**
         * Indicates whether you have last attempt to enter pin
         */
        val lastAttempt: Boolean
    }

    interface Authorizing : TransactionReaderStates {
        val transactionConfig: TransactionConfig
    }

    interface Validating : TransactionReaderStates {
        val isDetachedFromReader: Boolean
        val transactionConfig: TransactionConfig
    }

    interface SignatureRequired : TransactionReaderStates {
        val merchantInfo: MerchantInfo
        val payload: TransactionApprovedPayload
        val transactionConfig: TransactionConfig
    }

    interface Approved : TransactionReaderStates {
        val isDetachedFromReader: Boolean
        val payload: TransactionApprovedPayload
        val transactionConfig: TransactionConfig
    }

    interface Declined : TransactionReaderStates {
        val reason: TransactionFailureReason
        val transactionConfig: TransactionConfig
    }

    interface ApprovedMessage : TransactionReaderStates {
        val payload: TransactionApprovedPayload
        val transactionConfig: TransactionConfig
    }

    interface RemoveCard : TransactionReaderStates {
        val payload: TransactionApprovedPayload
        val transactionConfig: TransactionConfig
    }

    interface Completing : TransactionReaderStates {
        val payload: TransactionApprovedPayload
        val transactionConfig: TransactionConfig
    }

    interface Failing : TransactionReaderStates {
        val reason: TransactionFailureReason
    }

    interface Completed : TransactionReaderStates
}
