/*
 * Declares the reader's gratuity flow: states that extend the transaction's RequestingGratuity
 * state, and a sealed set of ReaderCommand types that start, answer, report errors in, cancel or
 * fail a gratuity request.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.tipping.core.GratuityRequestType
import com.zalsavel.payments.android.readers.core.ParametrisedCommand
import com.zalsavel.payments.android.readers.core.ReaderCommand
import com.zalsavel.payments.android.readers.core.ReaderStateManager
import java.util.UUID

@Suppress("unused")
interface GratuityManager : ReaderStateManager {
	enum class GratuityStatus {
		Ok,
		Timeout,
		Canceled,
		GeneralError
	}

	interface State : TransactionReaderStates.RequestingGratuity {
		interface ShowingError : TransactionReaderStates.RequestingGratuity.GratuityValueInvalid

		/**
		 * Holds the gratuity value together with a GratuityStatus telling how the request ended.
		 */
		interface GratuityProvided : State {
			val gratuity: Long
			val status: GratuityStatus
		}

		interface GratuityTypeNotSupported : State

		/**
		 * Unlike its siblings, this state extends TransactionReaderStates directly rather than
		 * RequestingGratuity.
		 */
		interface HasGratuityValue : TransactionReaderStates

		interface CancelGratuityRequested : TransactionReaderStates.RequestingGratuity
	}

	sealed class Command : ReaderCommand {

		/**
		 * Carries the style, the maxPercentage cap and whether cents are allowed, plus a
		 * ParametrisedCommand.Builder for the reader request.
		 */
		class RequestGratuity constructor(
			val transaction: TransactionInfo,
			val requestType: GratuityRequestType,
			val maxPercentage: Int,
			val allowCents: Boolean,
			val command: ParametrisedCommand.Builder
		) : Command() {
			override fun toString() = "GratuityManager.RequestGratuity(${requestType}}"
		}

		/**
		 * Takes the same parameters as RequestGratuity but no reader command builder.
		 */
		class RequestInAppGratuity constructor(
			val transaction: TransactionInfo,
			val requestType: GratuityRequestType,
			val maxPercentage: Int,
			val allowCents: Boolean
		) : Command() {
			override fun toString() = "GratuityManager.RequestInAppGratuity(${requestType}}"
		}

		class SetGratuityValue constructor(val transaction: TransactionInfo) : Command() {
			override fun toString() = "GratuityManager.SetGratuityValue"
		}

		class ShowErrorMessage constructor(
			val transactionId: UUID,
			val message: String,
			val error: GratuityValueError
		) : Command() {
			override fun toString(): String = "GratuityManager.ShowErrorMessage($error)"
		}

		/**
		 * CancelGratuity and Failed have identical fields and differ only in their class.
		 */
		class CancelGratuity constructor(val transactionId: UUID, val reason: TransactionFailureReason) : Command() {
			override fun toString(): String = "GratuityManager.CancelGratuity"
		}

		class Failed constructor(val transactionId: UUID, val reason: TransactionFailureReason) : Command() {
			override fun toString(): String = "GratuityManager.Failed"
		}
	}
}
