/*
 * Checks an entered gratuity against the transaction's gratuity configuration, hands the bounds
 * check to GratuityAmountValidator and maps its verdict to a result holding the original
 * transaction and, when skipped or valid, a mutated copy.
 */
package com.zalsavel.payments.android.payment

import com.zalsavel.android.tipping.core.GratuityAmountValidator
import com.zalsavel.android.tipping.core.GratuityRequestType

internal class CardGratuityValidatorImpl(private val gratuityAmountValidator: GratuityAmountValidator) : CardGratuityValidator {
	override fun validateGratuity(transaction: TransactionInfo, gratuity: Long?): CardGratuityValidator.Result {
		// Without a gratuity configuration nothing can be checked, so the result is an error.
		val gratuityConfiguration = transaction.paymentConfiguration.gratuityConfiguration
			?: return CardGratuityValidator.Result.Error(transaction)

		if (gratuity == null) {
			return CardGratuityValidator.Result.Skipped(
				transaction.mutate(
					amount = transaction.amount,
					gratuity = GratuityInfo.Value(0L)
				),
				transaction
			)
		}

		// The input is read by style; with amount 2000, Total 2500 gives 2500, Extra 300 gives
		// 2300, and Percent 15 gives 2000 + 300 = 2300, with integer division truncating.
		val initialGratuity = when(gratuityConfiguration.style) {
			is GratuityRequestType.Total -> gratuity
			is GratuityRequestType.Extra -> transaction.amount + gratuity
			is GratuityRequestType.Percent -> transaction.amount + transaction.amount * gratuity / 100
		}

		// This is the gratuity alone: 500, 300 and 300 for the same three examples.
		val percent = when(gratuityConfiguration.style) {
			is GratuityRequestType.Total -> gratuity - transaction.amount
			is GratuityRequestType.Extra -> gratuity
			is GratuityRequestType.Percent -> transaction.amount * gratuity / 100
		}

		return when(gratuityAmountValidator.validateGratuity(gratuityConfiguration.style, gratuity, transaction.amount, gratuityConfiguration.maxPercentage.toLong())) {
			null -> CardGratuityValidator.Result.Error(
				transaction
			)
			GratuityAmountValidator.Result.Skipped -> CardGratuityValidator.Result.Skipped(
				transaction.mutate(
					amount = transaction.amount,
					gratuity = GratuityInfo.Value(0L)
				),
				transaction
			)
			// TooLow and TooHigh carry the computed total but leave the transaction unchanged.
			GratuityAmountValidator.Result.TooLow -> CardGratuityValidator.Result.TooLow(
				initialGratuity,
				transaction
			)
			GratuityAmountValidator.Result.TooHigh -> CardGratuityValidator.Result.TooHigh(
				initialGratuity,
				transaction
			)
			GratuityAmountValidator.Result.Valid -> CardGratuityValidator.Result.Valid(
				transaction.mutate(
					amount = initialGratuity,
					gratuity = GratuityInfo.Value(percent)
				),
				transaction
			)
		}
	}
}
